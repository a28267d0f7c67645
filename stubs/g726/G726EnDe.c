/*
 * Stand-in for libG726EnDe.so, the native library prox.voiceshare.voiceshare loads (the original
 * is not available). Its two native methods code G.726 at 16 kbit/s over Debian's libspandsp:
 * 16-bit little-endian PCM at 8000 Hz <-> 2-bit codes packed four to a byte. Each call codes its
 * buffer on its own, with a fresh coder state.
 * Build: gcc -shared -fPIC -O2 -I$JAVA_HOME/include -I$JAVA_HOME/include/linux G726EnDe.c -lspandsp -o libG726EnDe.so
 */
#include <jni.h>
#include <stdlib.h>
#include <spandsp.h>

#define G726_RATE 16000
#define SAMPLES_PER_BYTE 4

/* int VoiceEncode(byte[] SpeechData, byte[] BitstreamData): returns the G.726 bytes written */
JNIEXPORT jint JNICALL Java_prox_voiceshare_voiceshare_VoiceEncode(JNIEnv *env, jobject obj,
		jbyteArray speech, jbyteArray bitstream)
{
	jsize speechLen = (*env)->GetArrayLength(env, speech);
	jsize outCap = (*env)->GetArrayLength(env, bitstream);
	int samples = speechLen / 2;
	if (samples > outCap * SAMPLES_PER_BYTE)
		samples = outCap * SAMPLES_PER_BYTE;
	if (samples <= 0)
		return 0;

	int16_t *amp = malloc(samples * sizeof(int16_t));
	uint8_t *code = malloc(outCap);
	jbyte *pcm = (*env)->GetByteArrayElements(env, speech, NULL);
	for (int i = 0; i < samples; i++)
		amp[i] = (int16_t) ((uint8_t) pcm[2 * i] | ((uint8_t) pcm[2 * i + 1] << 8));
	(*env)->ReleaseByteArrayElements(env, speech, pcm, JNI_ABORT);

	g726_state_t *s = g726_init(NULL, G726_RATE, G726_ENCODING_LINEAR, G726_PACKING_LEFT);
	int bytes = g726_encode(s, code, amp, samples);
	g726_free(s);

	(*env)->SetByteArrayRegion(env, bitstream, 0, bytes, (const jbyte *) code);
	free(code);
	free(amp);
	return bytes;
}

/* int VoiceDecode(byte[] BitstreamData, byte[] SpeechData): returns the PCM bytes written */
JNIEXPORT jint JNICALL Java_prox_voiceshare_voiceshare_VoiceDecode(JNIEnv *env, jobject obj,
		jbyteArray bitstream, jbyteArray speech)
{
	jsize inLen = (*env)->GetArrayLength(env, bitstream);
	jsize pcmCap = (*env)->GetArrayLength(env, speech);
	int bytes = inLen;
	if (bytes > pcmCap / (2 * SAMPLES_PER_BYTE))
		bytes = pcmCap / (2 * SAMPLES_PER_BYTE);
	if (bytes <= 0)
		return 0;

	uint8_t *code = malloc(bytes);
	int16_t *amp = malloc(bytes * SAMPLES_PER_BYTE * sizeof(int16_t));
	(*env)->GetByteArrayRegion(env, bitstream, 0, bytes, (jbyte *) code);

	g726_state_t *s = g726_init(NULL, G726_RATE, G726_ENCODING_LINEAR, G726_PACKING_LEFT);
	int samples = g726_decode(s, amp, code, bytes);
	g726_free(s);

	jbyte *pcm = (*env)->GetByteArrayElements(env, speech, NULL);
	for (int i = 0; i < samples; i++) {
		pcm[2 * i] = (jbyte) (amp[i] & 0xff);
		pcm[2 * i + 1] = (jbyte) ((amp[i] >> 8) & 0xff);
	}
	(*env)->ReleaseByteArrayElements(env, speech, pcm, 0);
	free(amp);
	free(code);
	return samples * 2;
}
