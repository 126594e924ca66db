/*
 * Binds bitsPerSample to its decimal text; setValue throws NumberFormatException for text that
 * isn't an integer and leaves the setting unchanged.
 */
package app.player;

import app.ui.util.TextValueBinding;

public class BitDepthOption implements TextValueBinding {
	public final RecorderSettings settings;
	
	public BitDepthOption(RecorderSettingsView context, RecorderSettings rs) {
		settings = rs;
	}
	
	@Override
	public String getValue() { return "" + settings.bitsPerSample; }
	
	@Override
	public void setValue(String value) {
		settings.bitsPerSample = Integer.parseInt(value);
	}
}
