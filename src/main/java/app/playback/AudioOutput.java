/*
 * Holds the stereo output settings, the track and its sample buffer, and the effects that the
 * playback thread mixes. addEffect locks the same vector monitor that the thread holds while
 * mixing, so no effect is added partway through a pass.
 */
package app.playback;

import android.media.AudioTrack;

import java.util.Vector;

public class AudioOutput {
	public final int sampleRate, bufferLength;
	public final int channelCount;
	public final Vector<AudioEffect> effects;
	public AudioTrack track;
	public short[] buffer;
	public volatile boolean running;
	
	public AudioOutput(int sampleRate, int bufferLength) {
		this.sampleRate = sampleRate;
		this.channelCount = 2;
		this.bufferLength = bufferLength;
		effects = new Vector<>();
	}
	
	public void addEffect(AudioEffect eft) {
		synchronized(effects) { effects.add(eft); }
	}
}
