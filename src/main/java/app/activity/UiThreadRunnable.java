/*
 * Posts its task to the UI thread of PermissionHelper.activity.
 */
package app.activity;

public final class UiThreadRunnable implements Runnable {
	private final Runnable task;

	public UiThreadRunnable(Runnable task) {
		this.task = task;
	}

	@Override
	public final void run() {
		PermissionHelper.activity.runOnUiThread(task);
	}
}
