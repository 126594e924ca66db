/*
 * Shows an error message, hidden when null, with one cancel button. Its click goes through the
 * shared listener to onButtonClick, which removes the overlay and then calls the empty onPrepare.
 */
package app.overlay;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import app.LayoutIds;
import app.ViewIds;
import app.settings.theme.BaseView;

@SuppressLint("ViewConstructor")
public class ErrorPopup extends BasePopup {
	
	@Override
	public void onPrepare() {
	}

	@Override
	public void onButtonClick(View view) {
		BaseView.removeOverlay(this);
		onPrepare();
	}
	
	//----------------------//
	
	public ErrorPopup(String text) {
		inflater.inflate(LayoutIds.appbase_popup_error, this);
		TextView titleTextView = (TextView) findViewById(ViewIds.appbase_tv_title);
		TextView textView = (TextView) findViewById(ViewIds.appbase_tv_message);
		ImageButton cancelButton = (ImageButton) findViewById(ViewIds.appbase_btn_cancel);

		// Null hides the message view instead of setting any text.
		if (text == null) {
			textView.setVisibility(View.GONE);
		} else {
			textView.setVisibility(View.VISIBLE);
			textView.setText(text);
		}

        cancelButton.setOnClickListener(clickListener);
	}
}
