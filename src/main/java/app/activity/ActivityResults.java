/*
 * Matches activity results to callbacks by request code, using two parallel vectors where the code
 * at index i belongs to the holder at index i. startForResult registers a holder under the current
 * code, then launches the activity and advances the counter. The host activity forwards each
 * result to onActivityResult, which delivers or discards the matching entry. Both vectors change
 * only under the pendingResults lock.
 */
package app.activity;

import android.app.Activity;
import android.content.Intent;

import java.util.Vector;

public class ActivityResults {
	public static int requestCode = 0;
	public static final Vector<Integer> pendingCodes = new Vector<>();
	public static final Vector<ActivityResultHolder> pendingResults = new Vector<>();

	public static void deliverResult(int requestCode, Intent intent) {
		synchronized (pendingResults) {
			int n = pendingResults.size();
			for (int i = 0; i < n; ++i) {
				// Only the first entry with a matching code is delivered and removed.
				if (pendingCodes.elementAt(i) == requestCode) {
					pendingResults.elementAt(i).intent = intent;
					pendingResults.elementAt(i).onResult.run();
					pendingCodes.remove(i);
					pendingResults.remove(i);
					return;
				}
			}
		}
	}

	public static void startForResult(Activity activity, Intent intent, ActivityResultHolder holder) {
		Runnable onResult = holder.onResult;
		// The wrapped callback only posts the original to the UI thread, so deliverResult, which
		// runs it under the lock, does not run UI work there.
		holder.onResult = () -> activity.runOnUiThread(onResult);
		addPending(requestCode, holder);
		activity.startActivityForResult(intent, requestCode++);
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (resultCode) {
			case Activity.RESULT_OK:
				deliverResult(requestCode, intent);
				break;
			default:
				// A cancelled or failed result drops its holder without running it.
				synchronized (pendingResults) {
					int i = pendingCodes.indexOf(requestCode);
					if (i >= 0) {
						pendingCodes.remove(i);
						pendingResults.remove(i);
					}
				}
		}
	}

	public static void addPending(int requestCode, ActivityResultHolder holder) {
		synchronized (pendingResults) {
			pendingCodes.add(requestCode);
			pendingResults.add(holder);
		}
	}
}
