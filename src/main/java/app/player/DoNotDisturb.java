/*
 * Static holder for the notification manager. init runs only once and caches the manager, plus,
 * from API level M, the interruption filter in effect at that time. isAccessGranted treats older
 * devices as granted; on newer ones init must have run first, because it reads nm.
 */
package app.player;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

public class DoNotDisturb {
	public static NotificationManager nm;
	public static int prevFilter;
	public static boolean initialized, policyChecked;
	// set while a recording holds the filter it changed
	public static boolean filterChanged, active;
	
	public static void init(Context context) {
		if(initialized) return;
		
		nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			prevFilter = nm.getCurrentInterruptionFilter();
		
		initialized = true;
	}
	
	public static boolean isAccessGranted() {
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;
		return nm.isNotificationPolicyAccessGranted();
	}
}
