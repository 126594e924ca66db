/*
 * Base for the app's views, keeping the host activity, layout inflater, display and app language
 * in static fields that setActivity fills. show places a view as the activity's content on the UI
 * thread and remembers the view it replaced, so a back press can return to it through
 * dismissParent. The static helpers open popups for tasks and remove overlays through the host
 * activity.
 */
package app.settings.theme;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.os.LocaleList;
import android.view.Display;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import app.AppConfig;
import app.FormatUtils;
import app.LanguageCodes;
import app.activity.HostActivity;
import app.overlay.BasePopup;
import app.overlay.ErrorPopup;
import app.overlay.InfoPopup;

import java.util.Locale;

@SuppressLint("ViewConstructor")
public class BaseView extends LinearLayout {
	public static String logTag = "";
	public static HostActivity activity;
	public static LayoutInflater inflater;
	public static Display display;

	public BaseView parentView;
	public boolean attached = false;

	/**
	 * setActivity must have run first, since the static activity becomes this view's context.
	 */
	public BaseView() {
		super(activity);
	}

	public static void setLogTag(String logTag) {
		BaseView.logTag = logTag;
	}

	public static void setActivity(HostActivity activity) {
		BaseView.activity = activity;
		display = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? activity.getDisplay() : activity.getWindow().getWindowManager().getDefaultDisplay();
		inflater = activity.getLayoutInflater();
		setAppLanguage(AppConfig.getInstance().languageCode);
	}

	public static String appLanguage;


	public static String getAppLanguage() {
		return appLanguage;
	}

	public static void setAppLanguage(String language) {
		// Null or the default marker picks the system's first locale language; a language not in
		// LanguageCodes.codes falls back to English, so a system language of, say, fr with no
		// matching code gives en.
		if (language == null || "appLanguageCodeDefault".equals(language)) {
			Configuration c = Resources.getSystem().getConfiguration();
			Locale defLoc;
			// Locale lists exist from API 24, above M; older versions expose a single locale.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
				LocaleList locales = c.getLocales();
				defLoc = locales.get(0);
			} else {
				defLoc = c.locale;
			}
			language = defLoc.getLanguage();
		}

		boolean supported = false;
		for (String lang : LanguageCodes.codes) {
			if (lang.equals(language)) {
				supported = true;
				break;
			}
		}

		if (!supported)
			language = "en";

		appLanguage = language;
		final Locale locale = new Locale(appLanguage);
		Locale.setDefault(locale);
		// Requires activity to be set; the resource configuration is updated so later string
		// lookups use the new locale.
		Resources res = activity.getResources();
		Configuration c = res.getConfiguration();
		c.setLocale(locale);
		res.updateConfiguration(c, res.getDisplayMetrics());
		FormatUtils.resetFormatter();
	}

	public void show() {
		activity.runOnUiThread(() -> {
			// Only the first show records a parent, so an earlier view keeps its original back
			// target: after A then B, B's parent is A, and showing A again leaves A's parent
			// unchanged.
			if (!attached) {
				parentView = getActivity().currentView;
				attached = true;
			}
			getActivity().setRootView(this);
		});
	}

	public boolean dismissParent() {
		if (parentView == null)
			return false;
		parentView.show();
		return true;
	}

	public int getDisplayWidth() {
		Point size = new Point();
		display.getSize(size);
		return size.x;
	}

	public int getDisplayHeight() {
		Point size = new Point();
		display.getSize(size);
		return size.y;
	}

	// -- Helper methods ----------------------------

	public static HostActivity getActivity() {
		return activity;
	}

	public static LayoutInflater getInflater() {
		return inflater;
	}

	public static String getString(int res) {
		return getActivity().getString(res);
	}

	public static void runLoadingTask(String message, Runnable task) {
		new InfoPopup(null, message) {
			@Override
			public void onPrepare() {
				if (task != null)
					task.run();
			}
		}.show();
	}

	public static void runBackgroundTask(String message, Runnable task) {
		Runnable r = () -> new ErrorPopup(message) {
			@Override
			public void onPrepare() {
				if (task != null)
					task.run();
			}
		}.show();
		activity.runOnUiThread(r);
	}

	public static void removeOverlay(BasePopup popup) {
		Activity a = activity;
		if (a == null)
			throw new NullPointerException();
		if (popup != null)
			a.runOnUiThread(() -> HostActivity.removeOverlay(popup));
	}
}
