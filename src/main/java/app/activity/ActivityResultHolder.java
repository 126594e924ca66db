/*
 * Holds a result intent and the callback run when it arrives.
 */
package app.activity;

import android.content.Intent;

public class ActivityResultHolder {
	public Intent intent;
	public Runnable onResult = NoOpRunnable.INSTANCE;
}
