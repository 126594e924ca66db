/*
 * Binds the recorder's audio source to a text name for settings controls. getValue names the known
 * sources and returns "MIC" for any other value, MIC included. setValue maps the names back,
 * replacing a source that the device's API level lacks with MIC.
 */
package app.player;

import android.media.MediaRecorder;
import android.os.Build;

import app.ui.util.TextValueBinding;

public class AudioSourceOption implements TextValueBinding {
	public final RecorderSettings settings;
	
	public AudioSourceOption(RecorderSettingsView context, RecorderSettings rs) {
		settings = rs;
	}
	
	@Override
	public String getValue() {
		switch(settings.audioSource) {
			case MediaRecorder.AudioSource.DEFAULT: return "DEFAULT";
			case MediaRecorder.AudioSource.CAMCORDER: return "CAMCORDER";
			case MediaRecorder.AudioSource.VOICE_RECOGNITION: return "VOICE_RECOGNITION";
			case MediaRecorder.AudioSource.VOICE_COMMUNICATION: return "VOICE_COMMUNICATION";
			case MediaRecorder.AudioSource.UNPROCESSED: return "UNPROCESSED";
			case MediaRecorder.AudioSource.VOICE_PERFORMANCE: return "VOICE_PERFORMANCE";
		}
		
		return "MIC";
	}
	
	@Override
	public void setValue(String value) {
		// The value must not be null, because switching on a null String throws
		// NullPointerException.
		switch(value) {
			case "DEFAULT": settings.audioSource = MediaRecorder.AudioSource.DEFAULT; break;
			case "MIC": settings.audioSource = MediaRecorder.AudioSource.MIC; break;
			case "CAMCORDER": settings.audioSource = MediaRecorder.AudioSource.CAMCORDER; break;
			case "VOICE_RECOGNITION":
				settings.audioSource = MediaRecorder.AudioSource.VOICE_RECOGNITION;
				break;
			case "VOICE_COMMUNICATION":
				settings.audioSource = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
				break;
			case "UNPROCESSED": settings.audioSource =
					Build.VERSION.SDK_INT >= Build.VERSION_CODES.N? MediaRecorder.AudioSource.UNPROCESSED : MediaRecorder.AudioSource.MIC;
				break;
			case "VOICE_PERFORMANCE":
				settings.audioSource =
						Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q? MediaRecorder.AudioSource.VOICE_PERFORMANCE : MediaRecorder.AudioSource.MIC;
				break;
			// An unknown name is treated as UNPROCESSED and falls back to MIC in the same way.
			default: settings.audioSource =
					Build.VERSION.SDK_INT >= Build.VERSION_CODES.N? MediaRecorder.AudioSource.UNPROCESSED : MediaRecorder.AudioSource.MIC;
				break;
		}
	}
}
