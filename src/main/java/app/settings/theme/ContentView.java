/*
 * Starts every screen with two menu options, Settings and then About, whose actions read the
 * static class fields only when clicked. setSettingsCvClass and setAboutCvClass may therefore run
 * after the view is built. showNew creates a view through a no-argument constructor and shows it.
 */
package app.settings.theme;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.StringIds;
import app.ViewIds;
import app.overlay.PopupOption;

import java.util.Vector;

/**
 * A screen with an options menu offering Settings and About, each opening a new instance of the
 * class registered for it. Subclasses inflate the layout and set optionsContainer.
 */
@SuppressLint("ViewConstructor")
public class ContentView extends BaseView {
	/**
	 * Static, so one registration serves every ContentView; while a field is null, its option
	 * prints an exception and opens nothing.
	 */
	public static Class<?> settingsCvClass, aboutCvClass;

	/**
	 * Must be set before any option is clicked, because hideMenu dereferences it.
	 */
	public LinearLayout optionsContainer;
	/**
	 * Index 0 is Settings and 1 is About; MainScreen replaces index 0.
	 */
	public final Vector<PopupOption> options = new Vector<>();

	public static void setSettingsCvClass(Class<?> cvClass) {
		settingsCvClass = cvClass;
	}

	public static void setAboutCvClass(Class<?> cvClass) {
		aboutCvClass = cvClass;
	}

	public ContentView() {
		options.add(new PopupOption(0, StringIds.title_settings, () -> showNew(settingsCvClass)));
		options.add(new PopupOption(0, StringIds.title_about, () -> showNew(aboutCvClass)));
	}

	/**
	 * Any failure, such as a null class, no reachable constructor or a class that is not a
	 * BaseView, is only printed, and no view is shown.
	 */
	public static void showNew(Class<?> cvClass) {
		try {
			((BaseView) cvClass.getDeclaredConstructor().newInstance()).show();
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
	}

	public void hideMenu() {
		optionsContainer.setVisibility(GONE);
	}

	/**
	 * The menu is hidden before the option's action runs.
	 */
	public void onMenuOptionClick(PopupOption option, View view) {
		hideMenu();
		option.action.run();
	}

	public void setTitle(int res) {
		TextView tv = findViewById(ViewIds.appbase_tv_title);
		tv.setText(res);
	}
}
