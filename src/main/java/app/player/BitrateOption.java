/*
 * Binds bitRate to its decimal text; setValue throws NumberFormatException for text that isn't an
 * integer and leaves bitRate as it was.
 */
package app.player;

import app.ui.util.TextValueBinding;

public class BitrateOption implements TextValueBinding {
	public final RecorderSettings settings;
	
	public BitrateOption(RecorderSettingsView context, RecorderSettings rs) {
		this.settings = rs;
	}
	
	@Override
	public String getValue() { return "" + settings.bitRate; }
	
	@Override
	public void setValue(String value) {
		settings.bitRate = Integer.parseInt(value);
	}
}
