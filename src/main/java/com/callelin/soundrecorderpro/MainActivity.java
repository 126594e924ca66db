/*
 * Configures the shared library in a static block, before any instance of the activity exists. It
 * sets the screen class, the settings store, the settings and about views, the language list and
 * the registered library entries. When the activity is created, it asks for the notification
 * permission, and both callbacks do nothing.
 */
package com.callelin.soundrecorderpro;

import android.os.Bundle;

import app.AppConfig;
import app.LanguageCodes;
import app.activity.HostActivity;
import app.activity.PermissionHelper;
import app.player.AboutView;
import app.player.MainScreen;
import app.player.RecorderSettingsView;
import app.player.SettingsStore;
import app.settings.theme.ContentView;
import app.settings.theme.LibraryInfo;

public class MainActivity extends HostActivity {
	
	static {
		
		// Configure the library
		activityClass = MainScreen.class;
		AppConfig.settingsStoreClass = SettingsStore.class;
		ContentView.setSettingsCvClass(RecorderSettingsView .class);
		ContentView.setAboutCvClass   (AboutView   .class);
		LibraryInfo.setVersion("1.5.9", 1714032845079L);
		
		// language codes, preceded by the default entry
		String[] languages = new String[] { "bg","de","en","es","fr","it","pl","pt","ro","ru","tr","uk" };
        // The array is one longer than the language list so that index 0 can hold the default
        // entry. For example, 12 languages give 13 slots, and the copy fills indices 1 to 12.
        LanguageCodes.codes = new String[1+languages.length];
        LanguageCodes.codes[0] = "appLanguageCodeDefault";
        System.arraycopy(languages, 0, LanguageCodes.codes, 1, languages.length);
		
		// register libraries
		LibraryInfo.addLibrary("com.callelin.audioinput v1.1.0");
		LibraryInfo.addLibrary("com.callelin.noisoid v1.1.2");
	}
	
	@Override
	public void onCreate(Bundle state) {
		
		// The base class setup runs before the permission request is made.
		super.onCreate(state);
		
		// request notification permission
		PermissionHelper.requestPermission(
			"android.permission.POST_NOTIFICATIONS",
			()->{},
			()->{}
		);
	}
}
