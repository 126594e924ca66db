/*
 * Background thread that checks session.finished every 10 ms and, once it is set, runs task once
 * on this thread.
 */
package app.recorder;

public class FinishWaiter extends Thread
{
	public final RecordingSession session;
	public final Runnable task;

	public FinishWaiter(RecordingSession session, Runnable task)
	{
		this.session = session;
		this.task = task;
	}

	@Override
	public void run()
	{
		while(!session.finished) try { Thread.sleep(10); } catch(Exception ignored) {}
		task.run();
	}

}
