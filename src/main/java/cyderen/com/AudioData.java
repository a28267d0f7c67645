/*
 * Pairs one audio frame's bytes with the channel id it belongs to, as given to the constructor;
 * getSize reports zero when the array is null.
 */
package cyderen.com;

public class AudioData {
	private byte[] mFrameData = null;
	private byte   mChannelId = 0;
	
	public AudioData(byte[] data, byte id){
		mFrameData = data;
		mChannelId = id;
	}
	
	public byte[] getFrameData(){
		return mFrameData;
	}
	
	public byte getChannelId(){
		return mChannelId;
	}
	
	public int getSize(){
		return mFrameData == null ? 0 : mFrameData.length;
	}
}
