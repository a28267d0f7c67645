/*
 * Forwards encode and decode calls on caller-supplied byte buffers to native methods in a library
 * that is loaded when the class initializes.
 */
package prox.voiceshare;

public class voiceshare {
	static {
		 // If the library cannot be found, class initialization fails with UnsatisfiedLinkError,
		 // so no instance can be created.
		 System.loadLibrary("G726EnDe");
	}
	
	 public int G726Encode(byte[] SpeechData, byte[] BitstreamData)
	 {
		 return VoiceEncode(SpeechData, BitstreamData);
	 }  
	 
	 public int G726Decode(byte[] BitstreamData, byte[] SpeechData)
	 {
		 return VoiceDecode(BitstreamData, SpeechData);
	 }
	 
	 private native int VoiceEncode(byte[] SpeechData, byte[] BitstreamData);
	 private native int VoiceDecode(byte[] BitstreamData, byte[] SpeechData);
}
