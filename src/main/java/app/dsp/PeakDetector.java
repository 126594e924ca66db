/*
 * Measures the absolute peak of a range in a circular sample buffer. Interleaved stereo gets one
 * peak per channel, with even indices left and odd indices right; any other channel count gets one
 * peak copied to both sides.
 */
package app.dsp;

public class PeakDetector {
	public float peakLeft, peakRight;
	
	public PeakDetector(float left, float right) {
		peakLeft = left;
		peakRight = right;
	}
	
	public static PeakDetector measurePeak(float[] buffer, int start, int len
			, int numChannels) {
		PeakDetector pd = new PeakDetector(0, 0);
		int scan = len, again = 0;
		
		// the range wraps around to the beginning of the buffer
		if(buffer.length - start < scan) {
			again = scan + start - buffer.length;
			scan = buffer.length - start;
		}
		
		float peak=0;
		
		if(numChannels == 2) {
			float l=0, r=0;
			
			for(int i=start, n=start+scan; i<n; i+=2) {
				float s = Math.abs(buffer[i]);
				l = Math.max(l, s);
			}
			
			for(int i=0; i<again; i+=2) {
				float s = Math.abs(buffer[i]);
				l = Math.max(l, s);
			}
			
			for(int i=start+1, n=start+scan; i<n; i+=2) {
				float s = Math.abs(buffer[i]);
				r = Math.max(r, s);
			}
			
			for(int i=1; i<again; i+=2) {
				float s = Math.abs(buffer[i]);
				r = Math.max(r, s);
			}
			
			pd.peakLeft = l;
			pd.peakRight = r;
		}
		else {
			for(int i=start, n=start+scan; i<n; ++i) {
				float s = Math.abs(buffer[i]);
				peak = Math.max(peak, s);
			}
			
			for(int i=0; i<again; ++i) {
				float s = Math.abs(buffer[i]);
				peak = Math.max(peak, s);
			}
			
			pd.peakLeft = peak;
			pd.peakRight = peak;
		}
		
		return pd;
	}
}
