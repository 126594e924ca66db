/*
 * Popup that shows a given message, built with a null parent and an empty prepare step.
 */
package app.settings.theme;

import app.overlay.InfoPopup;

public class RestartNotice extends InfoPopup {

	public RestartNotice(ThemeSettingsView self, String message) {
		super(null, message);
	}

	@Override
	public void onPrepare() {
	}
}
