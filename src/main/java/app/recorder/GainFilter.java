/*
 * Capture-chain stage that applies L/R balance and then either fixed gain or a Normalizer to each
 * frame before passing it downstream. Settings are read once in the constructor, and decibel
 * values become linear factors. With normalization on, the first delayRemaining outputs are
 * dropped, and zero frames are fed in after capture stops, so the output lines up with the
 * normalizer's delay.
 */
package app.recorder;

import android.media.AudioFormat;

import app.audio.capture.CaptureListener;
import app.dsp.Normalizer;
import app.player.RecorderSettings;
import app.player.SettingsStore;

public class GainFilter
{
	public final int channels;
	public final long sampleRate;
	public float maxGain, gain, scale, smoothing;
	public boolean normalize, swapChannels;
	public int delayMs;
	public long delayRemaining, skipFrames;
	public Normalizer normalizer;
	public CaptureListener downstream;
	public final CaptureListener sink;

	public GainFilter(SettingsStore settingsStore)
	{
		RecorderSettings audioSettings = settingsStore.audioSettings;

		channels = (audioSettings.getChannelConfig() == AudioFormat.CHANNEL_IN_MONO? 1 : 2);
		sampleRate = audioSettings.sampleRate;
		// Decibels to a linear factor: 20 dB gives 10, and 6 dB gives about 2.
		maxGain = (float)Math.pow(10, audioSettings.gainMaxDb / 20f);
		gain = (float)Math.pow(10, audioSettings.gainDb / 20f);
		normalize = audioSettings.agc;
		smoothing = audioSettings.amplAvgFactor / 20f;
		// An lrBalance of 10 gives a scale of 1; 0 gives about 3.16 and 20 about 0.316.
		scale = (float)Math.pow(10, (10f - audioSettings.lrBalance) / 20f);
		if(audioSettings.swapLR) scale = 1f / scale;

		// agcStep 0 gives 10 ms; agcStep 4 gives 50 ms.
		delayMs = (1 + audioSettings.agcStep) * 10;

		// swap applies to stereo only: on mono it would swap neighbouring samples
		swapChannels = audioSettings.swapLR && channels == 2;

		if(normalize)
		{
			normalizer = new Normalizer((int)(sampleRate), channels, 2*delayMs);
			normalizer.smoothing = smoothing;
			normalizer.maxGain = maxGain;
			// Outputs to drop at the start, covering twice the delay: at 48000 Hz and 10 ms this
			// is 960.
			delayRemaining = 2*(sampleRate*delayMs)/1000;
		}

		sink = new CaptureListener()
		{
			CaptureListener next;
			float[] buffer;

			@Override
			public void onBufferFull(float[] frames)
			{
				if(skipFrames > 0)
				{
					skipFrames--;
					return;
				}

				// apply L/R balance
				if(frames.length == 2)
				{
					frames[0] *= scale;
					frames[1] /= scale;
				}

				if(buffer == null)
					buffer = new float[frames.length];
				// downstream is read again on every call, so it can be attached or replaced while
				// capture runs; until it is set, frames stop here.
				next = downstream;

				if(next == null) return;

				if(!normalize) for(int i=0; i<channels; i++) buffer[i] = gain * frames[i];
				else
				{
					normalizer.process(frames, buffer);
					if(delayRemaining > 0)
					{
						delayRemaining--;
						return;
					}
				}
				next.onBufferFull(buffer);
			}

			@Override
			public void onReadComplete()
			{
				next = downstream;
				if(next == null) return;
				next.onReadComplete();
			}

			@Override
			public void onCaptureStopped()
			{
				next = downstream;
				if(next == null) return;

				// feed post-stop buffers to flush delay line
				if(normalize)
				{
					// Same count as delayRemaining, so each output dropped at the start is matched
					// by a flushed one.
					int delaySamples = (int)(sampleRate * delayMs * 2 / 1000);
					float[] zeros = new float[2];
					for(int i=0; i<delaySamples; i++)
					{
						normalizer.process(zeros, buffer);
						next.onBufferFull(buffer);
					}
					next.onReadComplete();
				}
				next.onCaptureStopped();
			}
		};
	}
}
