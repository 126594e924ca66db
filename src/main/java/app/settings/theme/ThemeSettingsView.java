/*
 * Builds a settings view with three drop-downs: theme mode, a theme for the current light or dark
 * side, and app language. Each drop-down reads and writes fields of an AppConfig through a
 * TextValueBinding. Every setter writes its field, saves the config, applies the change and then
 * calls populate, which reloads the config and rebuilds the whole view. Because of that reload,
 * saving has to come before populate or the change is lost. Theme changes then show a restart hint
 * popup and language changes show a RestartNotice.
 */
package app.settings.theme;

import android.annotation.SuppressLint;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.AppConfig;
import app.LayoutIds;
import app.LanguageCodes;
import app.StringIds;
import app.ViewIds;
import app.documentfile.AppUtils;
import app.overlay.BasePopup;
import app.overlay.InfoPopup;
import app.ui.util.TextValueBinding;
import app.ui.util.ThemeUtils;

@SuppressLint("ViewConstructor")
public class ThemeSettingsView extends BaseView {

	/**
	 * Replaced on every populate; the bindings read this field rather than a captured object, so
	 * they always use the latest loaded config.
	 */
	public AppConfig prefs;

	public ThemeSettingsView() {
		populate();
	}

	public void populate() {
		// Clears the previous inflation so repeated rebuilds do not stack layouts.
		removeAllViews();

		inflater.inflate(LayoutIds.appbase_cv_settings, this);

		// Reloads from storage, so unsaved edits on the previous prefs object are dropped here.
		prefs = AppConfig.load();

		// theme mode
		TextView tvTheme = findViewById(ViewIds.appbase_tv_theme);
		// These keys are the values stored in prefs.themeMode; the loop below maps them to display
		// names, and an unmatched key is shown as itself.
		String[] themeModeKeys = {"themeModeDefault", "themeModeLight", "themeModeDark"};
		String[] themeModeNames = new String[themeModeKeys.length];
		LinearLayout ddThemeMode = findViewById(ViewIds.appbase_dd_theme_mode);
		for (int i = 0; i < themeModeKeys.length; i++) {
			String key = themeModeKeys[i];
			String name = switch (key) {
				case "themeModeDefault" -> getString(StringIds.theme_mode_default);
				case "themeModeLight" -> getString(StringIds.theme_mode_light);
				case "themeModeDark" -> getString(StringIds.theme_mode_dark);
				case "appLanguageCodeDefault" -> getString(StringIds.lang_default);
				default -> key;
			};
			themeModeNames[i] = name;
		}
		AppUtils.bindDropDown(ddThemeMode, getString(StringIds.theme_mode), themeModeKeys, themeModeNames, new TextValueBinding() {
			@Override
			public String getValue() {
				return prefs.themeMode;
			}

			@Override
			public void setValue(String value) {
				// Delegates to applyThemeMode, which saves, re-applies the theme, rebuilds this
				// view and shows the hint.
				applyThemeMode(ThemeSettingsView.this, value);
			}
		});

		// light / dark theme
		boolean isLightTheme = ThemeUtils.isLightTheme(getActivity(), prefs.themeMode);
		// With "themeModeDefault" the system night mode decides, so a device in night mode shows
		// the dark side here.
		tvTheme.setText(isLightTheme ? StringIds.light_theme : StringIds.dark_theme);
		// Only themes matching the current side are offered; the same array serves as both the
		// stored keys and the labels.
		String[] themeNames = ThemeUtils.getThemeNamesForMode(getActivity(), isLightTheme);
		LinearLayout ddTheme = findViewById(ViewIds.appbase_dd_theme);
		AppUtils.bindDropDown(ddTheme, getString(StringIds.theme), themeNames, themeNames, new TextValueBinding() {
			@Override
			public String getValue() {
				// isLightTheme is fixed when the view is built; a mode change rebuilds the view,
				// so this binding always matches the shown side.
				return isLightTheme ? prefs.lightTheme : prefs.darkTheme;
			}

			@Override
			public void setValue(String value) {
				if (isLightTheme)
					prefs.lightTheme = value;
				else
					prefs.darkTheme = value;
				// saved before populate(), which reloads the config
				prefs.save();
				// Applies the theme that the config now resolves to, after the new name has been
				// saved.
				ThemeUtils.applyTheme(getActivity(), prefs.resolveTheme(getActivity()));
				populate();
				showRestartHint();
			}
		});

		// app language
		String[] langCodes = LanguageCodes.codes;
		String[] langNames = new String[langCodes.length];
		for (int i = 0; i < langCodes.length; i++) {
			// Other codes are labelled as code plus native name, for example "de" becomes "de -
			// Deutsch"; an unlisted code gives "xx - ".
			if (langCodes[i].equals("appLanguageCodeDefault"))
				langNames[i] = getString(StringIds.lang_default);
			else
				langNames[i] = langCodes[i] + " - " + switch (langCodes[i]) {
					case "bg" -> "Български";
					case "de" -> "Deutsch";
					case "en" -> "English";
					case "es" -> "Español";
					case "fr" -> "Français";
					case "it" -> "Italiano";
					case "pl" -> "Polski";
					case "pt" -> "Português";
					case "ro" -> "Română";
					case "ru" -> "Русский";
					case "tr" -> "Türkçe";
					case "uk" -> "Українська";
					default -> "";
				};
		}
		LinearLayout ddAppLanguage = findViewById(ViewIds.appbase_dd_app_language);
		AppUtils.bindDropDown(ddAppLanguage, getString(StringIds.app_language), langCodes, langNames, new TextValueBinding() {
			@Override
			public String getValue() {
				return prefs.languageCode;
			}

			@Override
			public void setValue(String value) {
				prefs.languageCode = value;
				prefs.save();
				setAppLanguage(prefs.languageCode);
				populate();
				String message = getString(StringIds.language_changed) + " " + getString(StringIds.please_restart_to_take_effect);
				BasePopup notice = new RestartNotice(ThemeSettingsView.this, message);
				notice.bindOutside();
				notice.show();
			}
		});
		// With no language codes, the label and drop-down are hidden rather than showing an empty
		// list.
		if (LanguageCodes.codes.length == 0) {
			findViewById(ViewIds.appbase_tv_app_language).setVisibility(GONE);
			findViewById(ViewIds.appbase_dd_app_language).setVisibility(GONE);
		}

		// drop-down texts use the foreground color
		int color = ThemeUtils.resolveColorAttr(getActivity(), android.R.attr.colorForeground);
		((EditText) ddThemeMode.findViewById(ViewIds.appbase_et_drop_down)) //
			.setTextColor(color);
		((EditText) ddTheme.findViewById(ViewIds.appbase_et_drop_down)) //
			.setTextColor(color);
		((EditText) ddAppLanguage.findViewById(ViewIds.appbase_et_drop_down)) //
			.setTextColor(color);
	}

	// save settings
	@Override
	public boolean dismissParent() {
		// Saves once more when the view is dismissed, then lets the base class close it.
		prefs.save();
		return super.dismissParent();
	}

	/**
	 * A null mode returns early without saving or rebuilding; otherwise it runs the same save,
	 * apply, populate and hint sequence as the theme setter.
	 */
	public static void applyThemeMode(ThemeSettingsView self, String themeMode) {
		if (themeMode == null)
			return;
		self.prefs.themeMode = themeMode;
		self.prefs.save();
		ThemeUtils.applyTheme(getActivity(), self.prefs.resolveTheme(getActivity()));
		self.populate();
		self.showRestartHint();
	}

	/**
	 * Shows a popup with an empty prepare step and no parent; bindOutside is called before show.
	 */
	public final void showRestartHint() {
		String message = getString(StringIds.theme_changed) + " " + getString(StringIds.please_restart_to_take_effect);
		BasePopup notice = new InfoPopup(null, message) {
			@Override
			public void onPrepare() {
			}
		};
		notice.bindOutside();
		notice.show();
	}
}
