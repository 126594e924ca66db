/*
 * Holds the settings and shared state of one recording session: source, channel mask and sample
 * rate fixed at construction, plus the recorder, encoding, listener and the volatile stop and
 * pause flags that CaptureThread reads on each loop pass.
 */
package app.audio.capture;

import android.media.AudioFormat;
import android.media.AudioRecord;

public class AudioCapture
{
	public final int sampleRate;
	public Thread thread;
	public volatile boolean stopped;
	public final int audioSource;
	public final int channelConfig;
	public final int channelCount;
	public AudioRecord recorder;
	public volatile boolean paused;
	public int encoding;
	public CaptureListener listener;
	
	public AudioCapture(int audioSourceID, int channelConfigID, int sampleRate)
	{
		super();
		this.audioSource = audioSourceID;
		this.channelConfig = channelConfigID;
		// Only the mono and stereo masks map to a count; any other mask gives 0.
		this.channelCount = (channelConfigID == AudioFormat.CHANNEL_IN_MONO) ? 1 : (channelConfigID == AudioFormat.CHANNEL_IN_STEREO) ? 2 : 0;
		this.sampleRate = sampleRate;
	}
}
