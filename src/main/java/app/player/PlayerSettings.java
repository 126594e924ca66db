/*
 * Holds two player options read from shared preferences. The stored "settings" string is parsed,
 * then its "optionSettings" entry is parsed again. Missing keys default to keeping the screen on
 * and not disabling ringing. Keeping the screen on is applied at once to the window of
 * AppUtils.currentActivity, so that activity must exist when this is constructed. toString writes
 * only the inner options store.
 */
package app.player;

import app.documentfile.AppUtils;

import android.content.SharedPreferences;
import android.view.WindowManager;

public class PlayerSettings
{
	public boolean keepScreenOn;
	public boolean disableRingingAndVibration;

	public void setKeepScreenOn(final boolean keepOn)
	{
		keepScreenOn = keepOn;

		if(keepScreenOn)
		{
			AppUtils.currentActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		else
		{
			AppUtils.currentActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	public PlayerSettings(SharedPreferences sp)
	{
		KeyValueStore savedSettings = KeyValueStore.parse(sp.getString("settings", ""));
		KeyValueStore savedOptions = KeyValueStore.parse(savedSettings.getString("optionSettings", null));

		setKeepScreenOn(savedOptions.getBoolean("keepScreenOn", true));
		disableRingingAndVibration = savedOptions.getBoolean("disableRingingAndVibration", false);
	}

	@Override
	public String toString()
	{
		KeyValueStore savedOptions = new KeyValueStore();
		savedOptions.putBoolean("keepScreenOn", keepScreenOn);
		savedOptions.putBoolean("disableRingingAndVibration", disableRingingAndVibration);

		return savedOptions.toString();
	}
}
