package app.activity;

public final class UiThreadDispatcher implements Runnable {
	private final Runnable task;

	public UiThreadDispatcher(Runnable task) {
		this.task = task;
	}

	@Override
	public final void run() {
		PermissionHelper.activity.runOnUiThread(task);
	}
}
