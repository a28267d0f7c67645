/*
 * Holds the integer codes for the G.711, G.726, AMR constant and variable bitrate and AMR wideband
 * audio formats.
 */
package cyderen.com;

class AudioType {
    static final int WAVE_FORMAT_G711       = 0x7A19;
    static final int WAVE_FORMAT_G726       = 0x7A20;
    static final int WAVE_FORMAT_AMR_CBR    = 0x7A21;
    static final int WAVE_FORMAT_AMR_VBR    = 0x7A22;
    static final int WAVE_FORMAT_VOICEAGE_AMR_WB = 0xA104;    // Voiceage 3gpp AMR
}
