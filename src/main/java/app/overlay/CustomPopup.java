/*
 * Base for popups whose body subclasses fill into contentLayout. The title comes from a string
 * resource, and the message starts hidden until setMessage shows it from any thread. Any click
 * closes the overlay. OK then expects the instance to be a ConvertDialog and starts a conversion
 * with its input and output files and audio settings.
 */
package app.overlay;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.LayoutIds;
import app.ViewIds;
import app.settings.theme.BaseView;
import app.player.ConvertDialog;
import app.player.RecordingsActivity;

public abstract class CustomPopup extends BasePopup {
	
	
	public final LinearLayout contentLayout;
	public final TextView messageView;
	
	@Override
	public void onPrepare() {
	}
	
	public void setMessage(final String text) {
		// Posted to the UI thread so that worker code can update the text. Null hides the view,
		// and any other text shows it.
		BaseView.activity.runOnUiThread(
			new Runnable() {
				@Override
				public void run() {
					if (text == null) {
						messageView.setVisibility(View.GONE);
					} else {
						messageView.setText(text);
						messageView.setVisibility(View.VISIBLE);
					}
				}
			});
	}

	@Override
	public void onButtonClick(View view) {
		BaseView.removeOverlay(this);
		
		int id = view.getId();
		if (id == ViewIds.appbase_btn_ok ||
			id == ViewIds.appbase_btn_ok_text) {
			
			// Start the conversion with the settings chosen in the dialog
			ConvertDialog dialog = (ConvertDialog) this;
			// OK works only for ConvertDialog instances. Each setting is read from the dialog at
			// the moment OK is clicked.
			RecordingsActivity.startConversion(dialog.activity, dialog.getInputFile(), dialog.getOutputFile(),
				dialog.getSampleRate(), dialog.getNumChannels(), dialog.getBitsPerSample(), dialog.getKbps());
		} else if (id == ViewIds.appbase_btn_cancel ||
			id == ViewIds.appbase_btn_cancel_text) {
			
			// Cancel only closes the popup.
		}
	}
	
	//----------------------//
	
	public CustomPopup(int titleRes) {
		String text;
		
				text = BaseView.getString(titleRes);
		
		inflater.inflate(LayoutIds.appbase_popup_custom, this);
		TextView titleTextView = (TextView) findViewById(ViewIds.appbase_tv_title);
		messageView = (TextView) findViewById(ViewIds.appbase_tv_message);
		contentLayout = (LinearLayout) findViewById(ViewIds.appbase_ll_content);
		
		if (text != null) {
			titleTextView.setText(text);
		}
		
		// Stays hidden until setMessage supplies text.
		messageView.setVisibility(View.GONE);
		
		{
			findViewById(ViewIds.appbase_btn_ok) .setOnClickListener(clickListener);
			findViewById(ViewIds.appbase_btn_cancel) .setOnClickListener(clickListener);
		}
		
	}
}
