/*
 * Shared do-nothing Runnable, used as a default callback.
 */
package app.activity;

public final class NoOpRunnable implements Runnable {
	public static final NoOpRunnable INSTANCE = new NoOpRunnable();

	private NoOpRunnable() {
	}

	@Override
	public final void run() {
	}
}
