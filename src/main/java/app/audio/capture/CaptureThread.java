/*
 * Runs the capture loop for one AudioCapture session. It starts the session's recorder and reads
 * 16-bit samples in blocks. Each sample is scaled to a float and handed to the listener one frame
 * at a time. When the stopped flag is set or the listener throws, it stops, releases and clears
 * the recorder. The session's recorder and encoding must be set before start().
 */
package app.audio.capture;

import android.media.AudioRecord;

public class CaptureThread extends Thread
{
	public final AudioCapture session;
	public short[] shortBuffer;
	public final float[] floatBuffer;
	public int readCount;
	public int sampleIndex;
	public int writeIndex;
	public int bufferSize;
	
	public CaptureThread(AudioCapture session)
	{
		super();
		this.session = session;
		floatBuffer = new float[session.channelCount];
	}
	
	@Override public void run()
	{
		// getMinBufferSize returns bytes, so halving gives the number of 16-bit samples one read
		// can hold.
		bufferSize = AudioRecord.getMinBufferSize(session.sampleRate, session.channelConfig, session.encoding) / 2;
		shortBuffer = new short[bufferSize];
		
		session.recorder.startRecording();
		// If the recorder did not enter the recording state, the loop is skipped and cleanup runs
		// at once.
		session.stopped = (session.recorder.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING);
		
		while (!session.stopped)
		{
			readCount = session.recorder.read(shortBuffer, 0, shortBuffer.length);
			if (readCount <= 0)
			{
				try
				{
					// A 250 ns sleep when nothing was read (or the read failed), so the loop does
					// not spin at full speed.
					Thread.sleep(0, 250);
				}
				catch (Exception e) { }	// InterruptedException
			}
			
			// While paused, reads continue so the recorder keeps draining, but the samples are
			// dropped.
			if (session.paused)
				continue;
			else
			{
				if (session.listener != null)
				{
					try
					{
						for (sampleIndex = 0; sampleIndex < readCount; sampleIndex++)
						{
							// Dividing by 32768 maps -32768 to -1.0 and 32767 to just under 1.0;
							// writeIndex carries over between reads, so a frame split across two
							// reads is finished on the next one.
							floatBuffer[writeIndex++] = shortBuffer[sampleIndex] / 32768.0f;
							
							// For stereo, every second sample completes a frame, and the same
							// floatBuffer array is passed each time.
							if (writeIndex >= session.channelCount)
							{
								writeIndex = 0;
								session.listener.onBufferFull(floatBuffer);
							}
						}
						
						session.listener.onReadComplete();
					}
					catch (Exception e)
					{
						e.printStackTrace(System.err);
						try
						{
							session.listener.onCaptureStopped();
						}
						catch (Exception e1)
						{
							e1.printStackTrace(System.err);
						}
						break;
					}
				}
			}
		}
		session.recorder.stop();
		session.recorder.release();
		session.recorder = null;
		session.thread = null;
		
		try
		{
			session.listener.onCaptureStopped();
		}
		catch (Exception e)
		{
			e.printStackTrace(System.err);
		}
	}
}
