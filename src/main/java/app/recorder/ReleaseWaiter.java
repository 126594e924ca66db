/*
 * Background thread that waits, checking every 10 ms, until the controller has no session, then
 * runs task once.
 */
package app.recorder;

public class ReleaseWaiter extends Thread
{
	public final RecorderController controller;
	public final Runnable task;

	public ReleaseWaiter(RecorderController controller, Runnable task)
	{
		this.controller = controller;
		this.task = task;
	}

	@Override
	public void run()
	{
		while(controller.session != null) try { Thread.sleep(10); } catch(Exception ignored) {}
		task.run();
	}

}
