/*
 * Receives the peak measurement of each output block, on the playback thread.
 */
package app.audio.playback;

import app.dsp.PeakDetector;

public interface DataCallback
{
	void	onDataReady(PeakDetector peakDetector);
}
