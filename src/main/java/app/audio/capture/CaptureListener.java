/*
 * Receives, from CaptureThread, each completed frame, the end of each read and the end of capture.
 */
package app.audio.capture;

public interface CaptureListener
{
	public void	onBufferFull(float data[]);
	public void	onReadComplete();
	public void	onCaptureStopped();
}
