/*
 * Persists the recorder, save and player settings as one KeyValueStore string under the "settings"
 * preference. When that string is missing, readSettings first copies it from another preferences
 * file. It then rebuilds the three objects and links them with a listener that keeps the save file
 * extension in step with the recording format.
 */
package app.player;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import app.AppConfig;
import app.settings.theme.BaseView;
import app.documentfile.AppUtils;

import java.io.File;

public class SettingsStore extends AppConfig {
	public RecorderSettings audioSettings;
	public SaveSettings saveSettings;
	public PlayerSettings optionSettings;
	
	@Override
	public void writeSettings(SharedPreferences.Editor out) {
		KeyValueStore kv = new KeyValueStore();
		kv.putString("audioSettings", audioSettings.toString());
		kv.putString("saveSettings", saveSettings.toString());
		kv.putString("optionSettings", optionSettings.toString());
		out.putString("settings", kv.toString());
	}
	
	@Override
	public void readSettings(SharedPreferences in) {
		String savedSettings = in.getString("settings", null);
		if(savedSettings==null) {
			// take over the settings from the first preferences file found
			try {
				final String filesPath = AppUtils.getFilesDirPath();
				if(filesPath != null && filesPath.endsWith("/files")) {
					// Swapping the trailing "files" for "shared_prefs" turns a path like x/files
					// into x/shared_prefs.
					final String prefsPath = filesPath.substring(0, filesPath.length()-5) + "shared_prefs";
					final String[] pathList = new File(prefsPath).list();
					String prefsName;
					
					// Only the first listed entry is considered, and its ".xml" suffix is cut off
					// to get the preferences name.
					if(pathList != null && pathList[0] != null
							&& pathList[0].endsWith(".xml")) {
						prefsName = pathList[0];
						prefsName = prefsName.substring(0, prefsName.length()-4);
						
						final Activity ma = AppUtils.rootActivity;
						
						if(ma!=null) {
							final SharedPreferences other = ma.getSharedPreferences(prefsName
									, Context.MODE_PRIVATE);
							final String settingsValue = other.getString("settings", null);
							in.edit().putString("settings", settingsValue).commit();
						}
					}
				}
			} catch(Exception ex) {}
		}
		
		audioSettings = new RecorderSettings(in);
		saveSettings = new SaveSettings(in);
		optionSettings = new PlayerSettings(in);
		
		audioSettings.changeListener = () -> {
			saveSettings.fileExtension = audioSettings.fileFormat.toLowerCase();
			Runnable changeListener = saveSettings.onChange;
			if(changeListener != null) changeListener.run();
		};
		// Running the listener now sets the extension from the loaded format, so "WAV" gives
		// "wav".
		audioSettings.changeListener.run();
	}
	
	/**
	 * Detects and saves the sample rate the first time it is needed, by the settings or a
	 * recording, so both use the same one.
	 */
	public void detectSampleRate() {
		if(audioSettings.sampleRate != 0) return;
		audioSettings.detectSampleRate();
		save();
	}
	
	public static String readContentUri(String name) {
		if(name==null) return null;
		
		final Activity act = BaseView.getActivity();
		final SharedPreferences pref = act.getSharedPreferences(act.getPackageName()
				, Context.MODE_PRIVATE);
		final String uri = pref.getString(name, null);
		if(uri==null) return null;
		
		return uri.startsWith("content://")? uri : null;
	}
}
