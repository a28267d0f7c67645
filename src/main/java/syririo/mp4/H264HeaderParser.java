/*
 * Each ParseHeader call takes one Annex-B NAL unit. SPS and PPS units are stored by their ids, and
 * a later unit with the same id replaces the earlier one. A slice unit is resolved through its PPS
 * and that PPS's SPS, and its frame_num lands in fSliceHeader with is_slice set. A slice that
 * arrives before its parameter sets, or any other unit type, leaves is_slice false. Clear empties
 * both tables and the slice info.
 */
package syririo.mp4;

import java.nio.ByteBuffer;
import java.util.Arrays;

import org.jcodec.codecs.h264.H264Utils;
import org.jcodec.codecs.h264.decode.SliceHeaderReader;
import org.jcodec.codecs.h264.io.model.NALUnit;
import org.jcodec.codecs.h264.io.model.NALUnitType;
import org.jcodec.codecs.h264.io.model.PictureParameterSet;
import org.jcodec.codecs.h264.io.model.SeqParameterSet;
import org.jcodec.codecs.h264.io.model.SliceHeader;
import org.jcodec.common.io.BitReader;

/**
 * Reads the headers of H.264 NAL units with jcodec's readers: keeps SPS and PPS, and gives the
 * frame_num of each slice.
 */
public class H264HeaderParser {
	public static class SliceInfo {
		public int frame_num = 0;
		public boolean is_slice = false;
	}

	public SliceInfo fSliceHeader = new SliceInfo();
	/**
	 * Sized to the H.264 id ranges: seq_parameter_set_id 0..31, pic_parameter_set_id 0..255.
	 */
	private SeqParameterSet[] mSps = new SeqParameterSet[32];
	private PictureParameterSet[] mPps = new PictureParameterSet[256];

	public void Clear() {
		Arrays.fill(mSps, null);
		Arrays.fill(mPps, null);
		fSliceHeader.frame_num = 0;
		fSliceHeader.is_slice = false;
	}

	/** Parses the NAL unit at buf[offset, offset+len), start code included. */
	public void ParseHeader(byte[] buf, int offset, int len) {
		// Cleared first so every early return reports no slice.
		fSliceHeader.is_slice = false;
		// a copy: unescaping works in place
		ByteBuffer nal = H264Utils.nextNALUnit(ByteBuffer.wrap(Arrays.copyOfRange(buf, offset, offset + len)));
		if (nal == null || !nal.hasRemaining()) {
			return;
		}
		NALUnit nu = NALUnit.read(nal);
		// After the one-byte NAL header is read, emulation prevention bytes are removed from the
		// payload, before the parameter set or slice header is read bit by bit.
		H264Utils.unescapeNAL(nal);
		if (nu.type == NALUnitType.SPS) {
			SeqParameterSet sps = SeqParameterSet.read(nal);
			mSps[sps.seqParameterSetId] = sps;
		} else if (nu.type == NALUnitType.PPS) {
			PictureParameterSet pps = PictureParameterSet.read(nal);
			mPps[pps.picParameterSetId] = pps;
		} else if (nu.type == NALUnitType.IDR_SLICE || nu.type == NALUnitType.NON_IDR_SLICE) {
			BitReader reader = BitReader.createBitReader(nal);
			// Part 1 stops after pic_parameter_set_id, which picks the PPS and SPS that part 2
			// needs to read the remaining fields.
			SliceHeader sh = SliceHeaderReader.readPart1(reader);
			PictureParameterSet pps = mPps[sh.picParameterSetId];
			if (pps == null || mSps[pps.seqParameterSetId] == null) {
				return;
			}
			SliceHeaderReader.readPart2(sh, nu, mSps[pps.seqParameterSetId], pps, reader);
			fSliceHeader.frame_num = sh.frameNum;
			fSliceHeader.is_slice = true;
		}
	}
}
