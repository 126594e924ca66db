/*
 * Tests settings rules without opening screens: how the theme follows the mode or the system night
 * mode, which language code is kept, how the file-name pattern is expanded, that a saved settings
 * string cut short still loads, and that each setting survives a save and reload.
 */
package app.player;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

import app.AppConfig;
import app.TestApp;
import app.settings.theme.BaseView;

@RunWith(RobolectricTestRunner.class)
public class SettingsRulesTest {

	@Test
	public void themeFollowsTheModeAndOtherwiseTheNightMode() {
		// The night qualifier puts the system into night mode, which decides the default mode
		// below.
		RuntimeEnvironment.setQualifiers("+night");
		TestApp.start();
		Activity activity = BaseView.getActivity();
		AppConfig config = AppConfig.getInstance();
		config.lightTheme = "PlatinumIris";
		config.darkTheme = "JetFire";
		config.themeMode = "themeModeLight";
		assertEquals("PlatinumIris", config.resolveTheme(activity));
		config.themeMode = "themeModeDark";
		assertEquals("JetFire", config.resolveTheme(activity));
		config.themeMode = "themeModeDefault";
		assertEquals("JetFire", config.resolveTheme(activity));
	}

	@Test
	public void languageFallsBackToEnglish() {
		TestApp.start();
		BaseView.setAppLanguage("it");
		assertEquals("it", BaseView.getAppLanguage());
		// An unsupported code such as xx falls back to en.
		BaseView.setAppLanguage("xx");
		assertEquals("en", BaseView.getAppLanguage());
		// the default entry takes the system's language when the app has it
		BaseView.setAppLanguage("appLanguageCodeDefault");
		assertEquals("en", BaseView.getAppLanguage());
	}

	@Test
	public void fileNamePatternFormatsTheFirstBracketedDate() {
		TestApp.start();
		SaveSettings save = ((SettingsStore) AppConfig.getInstance()).saveSettings;
		save.saveFileNamePattern = "take [yyyy] [MM]";
		// Only the first bracketed part is read as a date pattern: [yyyy] becomes the year and
		// [MM] stays literal.
		String year = new SimpleDateFormat("yyyy").format(new Date());
		assertEquals("take " + year + " [MM]", save.buildFileName());
		// A ] that comes before any [ forms no pair, so the pattern is kept as it is.
		save.saveFileNamePattern = "take]1[";
		assertEquals("take]1[", save.buildFileName());
	}

	@Test
	public void cutSettingsKeepTheEntriesBeforeTheCut() {
		// Cuts 1 and then 4 characters off the end of the saved string; the pattern set before the
		// cut must still load.
		for (int cut : new int[] {1, 4}) {
			TestApp.start();
			SettingsStore store = (SettingsStore) AppConfig.getInstance();
			store.saveSettings.saveFileNamePattern = "my take";
			store.save();
			// All settings are stored as one string under the key settings.
			String saved = AppConfig.getPreferences().getString("settings", null);
			AppConfig.getPreferences().edit().putString("settings", saved.substring(0, saved.length() - cut)).commit();
			TestApp.start();
			assertEquals("my take", ((SettingsStore) AppConfig.getInstance()).saveSettings.saveFileNamePattern);
		}
	}

	@Test
	public void settingsStringRoundTrip() {
		TestApp.start();
		SettingsStore store = (SettingsStore) AppConfig.getInstance();
		RecorderSettings audio = store.audioSettings;
		audio.fileFormat = "M4A";
		audio.audioSource = 5;
		audio.sampleRate = 22050;
		audio.chFormatSystemName = "CHANNEL_IN_MONO";
		audio.swapLR = true;
		audio.lrBalance = 7;
		audio.bitsPerSample = 24;
		audio.bitRate = 96;
		audio.agc = true;
		audio.gainDb = 3;
		audio.gainMaxDb = 12;
		audio.agcStep = 4;
		audio.amplAvgFactor = 30;
		store.saveSettings.saveFileNamePattern = "my take 3 [HH mm]";
		store.optionSettings.keepScreenOn = false;
		store.optionSettings.disableRingingAndVibration = true;
		String saved = audio.toString();
		store.save();

		// Clearing the singleton makes getInstance load again from the saved preferences.
		AppConfig.instance = null;
		SettingsStore loaded = (SettingsStore) AppConfig.getInstance();
		assertEquals(saved, loaded.audioSettings.toString());
		// The extension is derived in lower case from the file format M4A.
		assertEquals("m4a", loaded.saveSettings.fileExtension);
		assertEquals("my take 3 [HH mm]", loaded.saveSettings.saveFileNamePattern);
		assertEquals(store.optionSettings.toString(), loaded.optionSettings.toString());
	}
}
