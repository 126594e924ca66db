/*
 * Binds chFormatSystemName; setting it stores the new name, then has the owning view refresh its
 * channel controls and, after that, its sample rate setup.
 */
package app.player;

import app.ui.util.TextValueBinding;

public class FileNameOption implements TextValueBinding {
	public final RecorderSettings settings;
	public final RecorderSettingsView owner;
	
	public FileNameOption(RecorderSettingsView context, RecorderSettings rs) {
		owner = context;
		settings = rs;
	}
	
	@Override
	public String getValue() { return settings.chFormatSystemName; }
	
	@Override
	public void setValue(String value) {
		settings.chFormatSystemName = value;
		
		RecorderSettingsView.refreshChannelControls(owner);
		owner.setupSampleRate();
	}
}
