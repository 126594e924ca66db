/*
 * Passes the field's full text to OutputNameSetting.setValue after each change, including changes
 * made through setText; the other two callbacks do nothing.
 */
package app.ui.util;

import android.text.Editable;
import android.text.TextWatcher;

import app.player.OutputNameSetting;

/**
 * Hands every edit of the output name field to the setting.
 */
public class OutputNameWatcher implements TextWatcher {
	public final OutputNameSetting setting;

	public OutputNameWatcher(OutputNameSetting setting) {
		this.setting = setting;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		setting.setValue(s.toString());
	}
}
