/*
 * Base for stereo effects, with left and right gains guarded by lock and a static count of the
 * instances created.
 */
package app.playback;

public abstract class AudioEffect {
	public final Object lock = new Object();
	public float gainLeft, gainRight;
	public static int instanceCount;
	
	{
		++instanceCount;
		// reset on overflow
		if(instanceCount < 0) instanceCount = 0;
		gainLeft = 1;
		gainRight = 1;
	}
	
	public void process(float[] buf, int start, int len) {
		// Each pass handles one interleaved left/right pair, since i also advances inside the
		// body.
		for(int i=0; i<len; ++i)
			synchronized(lock) {
				buf[i++ +start] += 0 * gainLeft;
				buf[i +start] += 0 * gainRight;
			}
	}
}
