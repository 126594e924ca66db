/*
 * Runs a Runnable repeatedly on the main looper. schedule posts a wrapper after interval
 * milliseconds, the wrapper re-posts itself after every run, and cancel removes its pending posts.
 */
package app.ui.util;

import android.os.Handler;
import android.os.Looper;

public class RepeatingTask {
	public final Handler handler = new Handler(Looper.getMainLooper());

	public final Runnable task;

	public final int interval;

	public RepeatingTask(Runnable task, int interval) {
		this.interval = interval;
		this.task = new Runnable() {
			@Override
			public void run() {
				task.run();
				// Re-posts the same wrapper object, which is what cancel removes.
				handler.postDelayed(this, interval);
			}
		};
	}

	public synchronized void schedule() {
		handler.postDelayed(task, interval);
	}

	public synchronized void cancel() {
		handler.removeCallbacks(task);
	}
}
