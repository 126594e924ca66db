/*
 * Shows an informational popup with an optional title and message and a single cancel button. The
 * button is wired to the shared click listener, so a click reaches onButtonClick and removes the
 * overlay.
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
public class InfoPopup extends BasePopup {
	
	@Override
	public void onPrepare() {
		throw null;
	}

	@Override
	public void onButtonClick(View view) {
		BaseView.removeOverlay(this);
		onPrepare();
	}
	
	//----------------------//
	
	public InfoPopup(String title, String text) {
		inflater.inflate(LayoutIds.appbase_popup_info, this);
		TextView titleTextView = (TextView) findViewById(ViewIds.appbase_tv_title);
		TextView textView = (TextView) findViewById(ViewIds.appbase_tv_message);
		ImageButton cancelButton = (ImageButton) findViewById(ViewIds.appbase_btn_cancel);

		// A null title keeps the layout's title text, and a null message hides the message view.
		if (title != null) {
			titleTextView.setText(title);
		}
        if (text == null) {
			textView.setVisibility(View.GONE);
		} else {
			textView.setVisibility(View.VISIBLE);
			textView.setText(text);
		}

        cancelButton.setOnClickListener(clickListener);
	}
}
