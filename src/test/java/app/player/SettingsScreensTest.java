/*
 * UI tests of the settings, about and help screens, reached through the app bar menu of the
 * current HostActivity view. Settings changes must be saved when the screen is left and must hold
 * after TestApp.start runs again; the tests check this through AppConfig and the resolved theme
 * colors. Permission answers are given before the screens that need them, and the recording test
 * and tearDown rely on RecordTest's helpers.
 */
package app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callelin.soundrecorderpro.MainActivity;
import com.callelin.soundrecorderpro.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import app.AppConfig;
import app.TestApp;
import app.activity.HostActivity;
import app.overlay.BasePopup;
import app.settings.theme.BaseView;
import app.settings.theme.LicenseView;
import app.ui.util.ThemeUtils;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

	/**
	 * Opens the menu of the current view and clicks the option button in the given row: 0 is
	 * Settings and 1 is About.
	 */
	static void openMenuOption(int index) {
		View screen = HostActivity.currentView;
		screen.findViewById(R.id.appbase_iv_menu).performClick();
		LinearLayout menu = screen.findViewById(R.id.appbase_ll_menu_options);
		menu.getChildAt(index).findViewById(R.id.appbase_btn_option).performClick();
		TestApp.idle();
	}

	/**
	 * The theme counts as dark when the resolved background is darker in gray than the foreground.
	 */
	static boolean darkThemeApplied() {
		MainActivity activity = (MainActivity) BaseView.getActivity();
		int background = ThemeUtils.resolveColorAttr(activity, android.R.attr.colorBackground);
		int foreground = ThemeUtils.resolveColorAttr(activity, android.R.attr.colorForeground);
		return app.documentfile.AppUtils.toGray(background) < app.documentfile.AppUtils.toGray(foreground);
	}

	@Test
	public void settingsAreSavedOnLeavingAndKeptAfterRestart() {
		ActivityController<MainActivity> controller = TestApp.start();
		// The notification permission is answered first, before the settings option is opened.
		TestApp.answerPermission(Manifest.permission.POST_NOTIFICATIONS, PackageManager.PERMISSION_GRANTED);
		// the settings ask for the microphone first, and explain it when refused
		openMenuOption(0);
		// Refusing the microphone opens the help dialog instead of the settings.
		TestApp.answerPermission(Manifest.permission.RECORD_AUDIO, PackageManager.PERMISSION_DENIED);
		assertTrue(HostActivity.currentView instanceof PermissionHelpDialog);

		// After a restart with the microphone granted, the same option opens the settings.
		controller = TestApp.start();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		openMenuOption(0);
		RecorderSettingsView settings = (RecorderSettingsView) HostActivity.currentView;

		// M4A uses a bit rate, so that row shows and the bits-per-sample row hides.
		TestApp.choose(settings.findViewById(R.id.ddl_file_format), "M4A");
		assertEquals(View.VISIBLE, settings.findViewById(R.id.ll_bit_rate).getVisibility());
		assertEquals(View.GONE, settings.findViewById(R.id.ll_bits_per_sample).getVisibility());

		// without notification-policy access the option asks for it and stays off
		android.widget.CheckBox dnd = settings.findViewById(R.id.cb_disable_ringing_and_vibration);
		dnd.performClick();
		BasePopup ask = HostActivity.overlays.lastElement();
		assertTrue(ask instanceof DndPermissionDialog);
		ask.findViewById(app.ViewIds.appbase_btn_cancel).performClick();
		TestApp.idle();
		assertTrue(!dnd.isChecked());
		// Back returns to MainScreen, and the restart below checks that the format was saved.
		controller.get().onBackPressed();
		assertTrue(HostActivity.currentView instanceof MainScreen);

		TestApp.start();
		SettingsStore store = (SettingsStore) AppConfig.getInstance();
		assertEquals("M4A", store.audioSettings.fileFormat);
		// the next recording takes its extension from here
		assertEquals("m4a", store.saveSettings.fileExtension);
	}

	@Test
	public void themeModeAndLanguageApplyAndSurviveRestart() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		TestApp.start();
		assertTrue(!darkThemeApplied());
		openMenuOption(0);
		View settings = HostActivity.currentView;

		// Choosing Dark applies at once and shows a notice that mentions Restart.
		TestApp.choose(settings.findViewById(app.ViewIds.appbase_dd_theme_mode), "Dark");
		assertTrue(darkThemeApplied());
		TextView notice = HostActivity.overlays.lastElement().findViewById(app.ViewIds.appbase_tv_message);
		assertTrue(notice.getText().toString().contains("Restart"));

		settings = HostActivity.currentView;
		// The language code becomes de right away and holds after the restart.
		TestApp.choose(settings.findViewById(app.ViewIds.appbase_dd_app_language), "de - Deutsch");
		assertEquals("de", BaseView.getAppLanguage());

		TestApp.start();
		assertTrue(darkThemeApplied());
		assertEquals("de", BaseView.getAppLanguage());
	}

	@Test
	public void themeChosenAfterAModeChangeIsKeptWithEarlierChanges() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		TestApp.start();
		openMenuOption(0);
		// The format is changed first, so the final check proves that choosing a theme did not
		// discard the earlier change.
		TestApp.choose(HostActivity.currentView.findViewById(R.id.ddl_file_format), "M4A");
		TestApp.choose(HostActivity.currentView.findViewById(app.ViewIds.appbase_dd_theme_mode), "Dark");
		View theme = HostActivity.currentView.findViewById(app.ViewIds.appbase_dd_theme);
		TestApp.choose(theme, "JetFire");
		theme = HostActivity.currentView.findViewById(app.ViewIds.appbase_dd_theme);
		assertEquals("JetFire", ((TextView) theme.findViewById(app.ViewIds.appbase_et_drop_down)).getText().toString());

		TestApp.start();
		// After the restart, the dark theme's background color is resolved and the format change
		// is still saved.
		assertEquals(0xFF121212, ThemeUtils.resolveColorAttr(BaseView.getActivity(), android.R.attr.colorBackground));
		assertEquals("M4A", ((SettingsStore) AppConfig.getInstance()).audioSettings.fileFormat);
	}

	@Test
	public void freshInstallShowsTheDetectedRateAndRecordsTheChannelsChosen() throws Exception {
		// On a fresh install the sample rate shown is the detected one, 48000.
		RecordTest.startApp();
		openMenuOption(0);
		View settings = HostActivity.currentView;
		View rate = settings.findViewById(R.id.ddl_sample_rate);
		assertEquals("48000", ((TextView) rate.findViewById(app.ViewIds.appbase_et_drop_down)).getText().toString());
		TestApp.choose(settings.findViewById(R.id.ddl_ch_format), "Mono");
		BaseView.getActivity().onBackPressed();

		// Records 1000 frames of the test signal and stops; the file must hold exactly those
		// samples, in mono at 48000 Hz.
		app.recorder.RecordingSession session = RecordTest.record();
		RecordTest.signal.feed(1000);
		File file = RecordTest.stop(session);
		// RecordTest.samples fills this one-element array with the parsed header.
		app.audio.WavHeader[] header = new app.audio.WavHeader[1];
		assertEquals(1000, RecordTest.samples(file, header).length);
		assertEquals(1, header[0].channels);
		assertEquals(48000, header[0].sampleRate);
	}

	@After
	public void tearDown() {
		// Reuses RecordTest's teardown after each test in this class.
		new RecordTest().tearDown();
	}

	@Test
	public void aboutShowsTheAppAndOpensTheLicence() {
		TestApp.start();
		openMenuOption(1);
		View about = HostActivity.currentView;
		assertTrue(about instanceof AboutView);
		String version = ((TextView) about.findViewById(R.id.appbase_tv_app_version)).getText().toString();
		// Only the start of the version text is checked.
		assertTrue(version.startsWith("1.5.9 ("));
		assertEquals("com.callelin.soundrecorderpro", ((TextView) about.findViewById(R.id.appbase_tv_app_package)).getText().toString());
		LinearLayout libraries = about.findViewById(R.id.appbase_ll_content);
		assertEquals("com.callelin.noisoid v1.1.2", ((TextView) libraries.getChildAt(1)).getText().toString());
		assertEquals(View.GONE, about.findViewById(R.id.appbase_ll_github).getVisibility());

		// The open-source libraries line opens the licence view, and back returns to About.
		about.findViewById(R.id.appbase_tv_app_uses_open_source_libs).performClick();
		assertTrue(HostActivity.currentView instanceof LicenseView);
		BaseView.getActivity().onBackPressed();
		assertTrue(HostActivity.currentView instanceof AboutView);
	}

	@Test
	public void helpShowsTheRecordingsFolder() {
		TestApp.start();
		HostActivity.currentView.findViewById(R.id.btn_help).performClick();
		View help = HostActivity.currentView;
		assertTrue(help instanceof RecordingsHelpDialog);
		String path = ((TextView) help.findViewById(R.id.tv_dir_path)).getText().toString();
		// The path is shown in double quotes: the app's files directory followed by /recordings.
		assertEquals("\"" + RuntimeEnvironment.getApplication().getFilesDir().getAbsolutePath() + "/recordings\"", path);
		BaseView.getActivity().onBackPressed();
		assertTrue(HostActivity.currentView instanceof MainScreen);
	}
}
