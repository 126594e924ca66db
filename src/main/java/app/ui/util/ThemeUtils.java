/*
 * Finds, applies and classifies app themes. getThemeNamesForMode turns a light flag into a mode
 * character and scans the styles named by StyleIds fields through reflection. It keeps the styles
 * whose background and foreground grey levels fit that mode. applyTheme sets the activity theme by
 * name, then reads the now-active colours to style the status bar. isLightTheme picks a side from
 * a theme-mode key or from the system night setting.
 */
package app.ui.util;

import app.StyleIds;
import app.documentfile.AppUtils;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;

import java.lang.reflect.Field;
import java.util.Vector;

public class ThemeUtils {

	/**
	 * Styles whose typed array has fewer than 100 entries are skipped. Mode 'l' drops styles with
	 * a darker background than foreground, and 'd' drops the reverse. For example, a background
	 * grey of 200 against 30 is kept for 'l'; equal greys are kept for both modes.
	 */
	public static String[] getThemeNames(Activity self, char mode) {

		// search style ids
		Resources r = self.getResources();
		String packageName = self.getPackageName();
		Field[] fStyleIds = StyleIds.class.getFields();
		Vector<String> names = new Vector<String>();
		for (Field f : fStyleIds) {
			String name = f.getName();
			int id = r.getIdentifier(name, "style", packageName);
			TypedArray a = self.getResources().obtainTypedArray(id);
			boolean skip = (a.length() < 100);
			a.recycle();
			if (skip)
				continue;

			// get color values
			int background = resolveStyledColor(self, id, android.R.attr.colorBackground);
			int foreground = resolveStyledColor(self, id, android.R.attr.colorForeground);
			// A colour of 0 is also what resolveStyledColor returns when the attribute is missing,
			// so such styles are left out.
			if (background == 0 || foreground == 0)
				continue;
			int bgGrey = AppUtils.toGray(background);
			int fgGrey = AppUtils.toGray(foreground);

			// filter by mode
			if (bgGrey < fgGrey && mode == 'l')
				continue;
			if (bgGrey > fgGrey && mode == 'd')
				continue;

			names.add(name);
		}
		return names.toArray(new String[0]);
	}

	/**
	 * Sets the theme first so that the colour lookups below read the new theme.
	 * setSystemUiVisibility replaces all existing flags with the single flag chosen.
	 */
	public static void applyTheme(Activity self, String name) {

		// apply theme to activity
		int theme = self.getResources().getIdentifier(name, "style", self.getPackageName());
		self.setTheme(theme);

		// set light/dark status bar
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			Window window = self.getWindow();
			window.setStatusBarColor(resolveColorAttr(self, android.R.attr.colorForeground));

			// get color values
			int background = resolveColorAttr(self, android.R.attr.colorBackground);
			int foreground = resolveColorAttr(self, android.R.attr.colorForeground);
			// Equal greys count as light, which gives dark status bar icons.
			boolean isLight = !(AppUtils.toGray(background) > AppUtils.toGray(foreground));

			if (isLight)
				window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
			else
				window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		}
	}

	public static int resolveColorAttr(Activity self, int attr) {
		TypedValue v = new TypedValue();
		self.getTheme().resolveAttribute(attr, v, true);
		// Returns the raw data of the resolved value, which is the colour for plain colour
		// attributes.
		return v.data;
	}

	public static int resolveStyledColor(Activity self, int resid, int attr) {
		TypedArray a = self.getTheme().obtainStyledAttributes(resid, new int[] {attr});
		// Falls back to 0 when the style lacks the attribute.
		int c = a.getColor(0, 0);
		a.recycle();
		return c;
	}

	public static String[] getThemeNamesForMode(Activity self, boolean light) {
		char mode = light ? 'l' : 'd';
		return getThemeNames(self, mode);
	}

	/**
	 * An explicit light or dark key wins; any other value follows the system setting, and an
	 * undefined night mode counts as light.
	 */
	public static boolean isLightTheme(Activity self, String themeMode) {

		if ("themeModeLight".equals(themeMode))
			return true;
		if ("themeModeDark".equals(themeMode))
			return false;

		// follow the system night mode
		int flags = self.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
		return flags != Configuration.UI_MODE_NIGHT_YES;
	}
}
