package app.activity;

public final class UiThreadRunnable implements Runnable {
	private final Runnable task;

	public UiThreadRunnable(Runnable task) {
		this.task = task;
	}

	@Override
	public final void run() {
		Runnable task = this.task;
		PermissionHelper.activity.runOnUiThread(task);
	}
}
