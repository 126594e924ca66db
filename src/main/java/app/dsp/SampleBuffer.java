package app.dsp;

/**
 * Both 65536-float arrays are allocated with every instance.
 */
public abstract class SampleBuffer {
	public final float[] buffer1 = new float[65536]
			, buffer2 = new float[65536];
	
	public long writePos, readPos;
	public int writeIdx, readIdx;
	
}
