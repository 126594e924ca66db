package app;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import app.ui.util.ThemeUtils;

/**
 * The app's settings, one instance of settingsStoreClass kept in the preferences named after the
 * package. Subclasses read and write their own values through readSettings and writeSettings.
 */
public class AppConfig {
	public static Activity activity;
	public static Class<?> settingsStoreClass = AppConfig.class;
	public static AppConfig instance;

	// null until HostActivity picks the first theme of each kind
	public String lightTheme, darkTheme;
	public String themeMode = "themeModeDefault";
	public String languageCode = "appLanguageCodeDefault";

	public static AppConfig getInstance() {
		if (instance == null) load();
		return instance;
	}

	/**
	 * Reads the stored values into the one instance; a value never stored keeps the one it holds.
	 */
	public static AppConfig load() {
		try {
			if (instance == null) instance = (AppConfig) settingsStoreClass.getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		SharedPreferences in = getPreferences();
		instance.lightTheme = in.getString("lightTheme", instance.lightTheme);
		instance.darkTheme = in.getString("darkTheme", instance.darkTheme);
		instance.themeMode = in.getString("themeMode", instance.themeMode);
		instance.languageCode = in.getString("languageCode", instance.languageCode);
		instance.readSettings(in);
		return instance;
	}

	public void save() {
		SharedPreferences.Editor out = getPreferences().edit();
		out.putString("lightTheme", lightTheme);
		out.putString("darkTheme", darkTheme);
		out.putString("themeMode", themeMode);
		out.putString("languageCode", languageCode);
		writeSettings(out);
		out.commit();
	}

	public static SharedPreferences getPreferences() {
		return activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
	}

	public void readSettings(SharedPreferences in) {
	}

	public void writeSettings(SharedPreferences.Editor out) {
	}

	// the light or dark theme, as the theme mode picks
	public String resolveTheme(Activity activity) {
		return ThemeUtils.isLightTheme(activity, themeMode) ? lightTheme : darkTheme;
	}
}
