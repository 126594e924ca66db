/*
 * Normalizes loudness with a look-ahead delay: each call outputs the frame stored windowSize
 * frames earlier and stores the new one in a per-channel ring. Every half window the whole ring is
 * measured for a new target gain, and the applied gain ramps linearly from the previous target
 * toward it.
 */
package app.dsp;

public class Normalizer {
	public final int numChannels;
	public final int windowSize, halfWindow, halfWindowLimit;
	public final float[][] history;
	public float maxGain, smoothing;
	
	public float gainCurrent, gainTarget;
	public int historyIndex;
	
	public Normalizer(int sampleRate, int numChannels, int windowMillis) {
		this.numChannels = numChannels;
		
		// The long product avoids int overflow for long windows; 44100 Hz and 100 ms give 4410
		// frames and a halfWindow of 2205.
		windowSize = (int)((long)sampleRate * windowMillis / 1000);
		halfWindow = windowSize / 2;
		halfWindowLimit = halfWindow - 1;
		
		history = new float[numChannels][];
		
		for(int ch=0; ch<numChannels; ++ch) {
			history[ch] = new float[windowSize];
			for(int i=0; i<windowSize; ++i)
				history[ch][i] = 0;
		}
		historyIndex = 0;
		
		maxGain = 1000;
		smoothing = 0.5f;
	}
	
	public void process(float[] in, float[] out) {
		float gain;
		
		// read current buffer and add current sample to buffer
		for(int ch = 0; ch < numChannels; ++ch) {
			out[ch] = history[ch][historyIndex];
			history[ch][historyIndex] = in[ch];
		}
		
		historyIndex = (historyIndex+1) % windowSize;
		
		if(historyIndex == 0 || historyIndex == halfWindow) {
			// measure properties
			gainCurrent = gainTarget;
			
			float[] peakPerChannel = new float[numChannels];
			
			for(int ch = 0; ch < numChannels; ++ch) {
				float peak = 0, avg = 0;
				
				for(int i = 0; i < windowSize; ++i) {
					float v = Math.abs(history[ch][i]);
					peak = Math.max(peak, v);
					avg += v;
				}
				
				// With smoothing 0.5, mean 0.1 and peak 0.8 this is 0.25 + 0.4 = 0.65, so the
				// target becomes 0.9 / 0.65 ≈ 1.38.
				peakPerChannel[ch] = (avg/windowSize) * 5 * smoothing
						+ peak * (1-smoothing);
			}
			
			float peak = 0;
			
			for(int ch = 0; ch < numChannels; ++ch)
				peak = Math.max(peak, peakPerChannel[ch]);
			
			// gain*peak = 0.9
			gainTarget = (peak == 0)? maxGain : 0.9f / peak;
			
			gainTarget = Math.min(gainTarget, maxGain);
		}
		
		int triangular = historyIndex % halfWindow;
		
		// At each measuring frame triangular is 0, so the gain starts at the old target and moves
		// on without a jump.
		gain = ((halfWindowLimit - triangular) * gainCurrent
				+ triangular * gainTarget) / halfWindowLimit;
		
		for(int i = 0; i < out.length; ++i)
			out[i] *= gain;
	}
}
