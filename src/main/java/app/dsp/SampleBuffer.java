package app.dsp;

/**
 * Both 65536-float arrays are allocated with every instance.
 */
public abstract class SampleBuffer {
	public final float[] leftBuffer = new float[65536]
			, rightBuffer = new float[65536];
	
	public long writePosition, readPosition;
	public int writeIndex, readIndex;
	
}
