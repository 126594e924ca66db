/*
 * Base class holding fixed 65536-float input and output buffers with their rates and channel
 * counts.
 */
package app.dsp;

public abstract class SampleBuffer {
	public final float[] inputBuffer = new float[65536]
			, outputBuffer = new float[65536];
	
	public long outputRate, inputRate;
	public int outputChannels, inputChannels;
	
}
