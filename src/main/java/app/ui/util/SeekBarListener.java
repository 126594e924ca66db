/*
 * Passes every seek bar progress change, whether from the user or from code, to a TextValueBinding
 * as a decimal string; touch start and stop do nothing.
 */
package app.ui.util;

import android.widget.SeekBar;

public class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

	public final TextValueBinding listener;

	public SeekBarListener(TextValueBinding listener) {
		this.listener = listener;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		listener.setValue("" + progress);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
