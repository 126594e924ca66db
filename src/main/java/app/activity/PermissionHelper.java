/*
 * Requests runtime permissions and routes each answer to a granted or denied callback.
 * requestPermission skips the request when the platform predates runtime permissions or every
 * permission is already held. Otherwise it registers the callbacks under the current request code
 * in three parallel vectors and asks the system. The host activity passes the answer to
 * handleRequestResult, which reduces it to granted or denied and lets dispatchResult run and
 * remove the matching entry.
 */
package app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Vector;

public class PermissionHelper {
	@SuppressLint("StaticFieldLeak")
	public static Activity activity;
	public static int requestCode = 0;

	public static final Vector<Integer> pendingCodes = new Vector<>();
	public static final Vector<Runnable> grantedCallbacks = new Vector<>();
	public static final Vector<Runnable> deniedCallbacks = new Vector<>();

	public static void requestPermission(String permission, Runnable onGranted, Runnable onDenied) {
		String[] permissions = new String[]{
				permission
		};
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			activity.runOnUiThread(onGranted);
			return;
		}

		Vector<String> missing = new Vector<>();
		for (String s : permissions) {
			if (!isPermissionGranted(s)) missing.add(s);
		}
		permissions = missing.toArray(new String[0]);
		if (permissions.length == 0) {
			activity.runOnUiThread(onGranted);
			return;
		}

		// Callbacks are wrapped so they run on the UI thread even though dispatchResult calls them
		// under the lock.
		register(requestCode, new UiThreadRunnable(onGranted), new UiThreadRunnable(onDenied));
		activity.requestPermissions(permissions, requestCode++);
		// Once the counter passes Integer.MAX_VALUE it turns negative, so it restarts at 0 to keep
		// codes non-negative.
		if (requestCode < 0) requestCode = 0;
	}

	public static void dispatchResult(int requestCode, int result) {
		synchronized (pendingCodes) {
			int n = pendingCodes.size();
			for (int i = 0; i < n; ++i) {
				if (pendingCodes.elementAt(i) != requestCode)
					continue;
				Runnable r = null;
				if (result == PackageManager.PERMISSION_GRANTED)
					r = grantedCallbacks.elementAt(i);
				else if (result == PackageManager.PERMISSION_DENIED)
					r = deniedCallbacks.elementAt(i);
				if (r != null) r.run();
				pendingCodes.remove(i);
				grantedCallbacks.remove(i);
				deniedCallbacks.remove(i);
				break;
			}
		}
	}

	public static void register(int requestCode, Runnable onGranted, Runnable onDenied) {
		synchronized (pendingCodes) {
			pendingCodes.add(requestCode);
			grantedCallbacks.add(onGranted);
			deniedCallbacks.add(onDenied);
		}
	}

	public static void handleRequestResult(int requestCode, String[] permissions, int[] grantResults) {
		// an interrupted request delivers empty arrays and counts as a denial
		if (grantResults.length == 0) {
			dispatchResult(requestCode, PackageManager.PERMISSION_DENIED);
			return;
		}
		// One refused permission makes the whole request count as denied.
		for (int i = 0; i < permissions.length; ++i) {
			if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
				dispatchResult(requestCode, PackageManager.PERMISSION_DENIED);
				return;
			}
		}
		dispatchResult(requestCode, PackageManager.PERMISSION_GRANTED);
	}

	public static boolean isPermissionGranted(String permission) {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
				|| activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}
}
