/*
 * Binds swapLR to "true" or "false"; setValue gives true only for "true" in any letter case, and
 * false for anything else, null included.
 */
package app.player;

import app.ui.util.TextValueBinding;

public class BooleanOption implements TextValueBinding {
	public final RecorderSettings settings;
	
	public BooleanOption(RecorderSettingsView context, RecorderSettings rs) {
		settings = rs;
	}
	
	@Override
	public String getValue() {
		return "" + settings.swapLR;
	}
	
	@Override
	public void setValue(String value) {
		settings.swapLR = Boolean.parseBoolean(value);
	}
}
