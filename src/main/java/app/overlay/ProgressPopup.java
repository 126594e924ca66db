/*
 * Shows a titled progress popup whose bar and message can be updated from any thread, because each
 * setter posts its change to the UI thread. The bar counts in thousandths. The cancel button
 * removes the overlay through onButtonClick.
 */
package app.overlay;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.LayoutIds;
import app.ViewIds;
import app.settings.theme.BaseView;

public class ProgressPopup extends BasePopup {
	
	public final TextView messageView;
	public final ProgressBar progressBar;
	
	@Override
	public void onPrepare() {
	}

	@Override
	public void onButtonClick(View view) {
		BaseView.removeOverlay(this);
		onPrepare();
	}
	
	//----------------------//
	
	public ProgressPopup(int titleRes) {
		String text = BaseView.getString(titleRes);

		inflater.inflate(LayoutIds.appbase_popup_progress, this);
		TextView titleTextView = (TextView) findViewById(ViewIds.appbase_tv_title);
		messageView = (TextView) findViewById(ViewIds.appbase_tv_message);
		progressBar = (ProgressBar) findViewById(ViewIds.appbase_pb_progress);
		
		if (text != null) {
			titleTextView.setText(text);
		}
		
		// Hidden until one of the setMessage methods shows it.
		messageView.setVisibility(View.GONE);
		progressBar.setMax(1000);
		progressBar.setProgress(0);

		findViewById(ViewIds.appbase_btn_cancel).setOnClickListener(clickListener);
	}
	
	public void setProgress(final float progress) {
		BaseView.activity.runOnUiThread(
			new Runnable() {
				@Override
				public void run() {
					progressBar.setMax(1000);
					// Progress is a fraction from 0 to 1, scaled to the maximum of 1000 and
					// truncated, so 0.4275 becomes 427.
					progressBar.setProgress((int)(progress * 1000));
				}
			});
	}
	
	public void setMessage(final int messageRes) {
		BaseView.activity.runOnUiThread(
			new Runnable() {
				@Override
				public void run() {
						// Unlike the String overload, a resource id always makes the view visible.
						messageView.setText(messageRes);
						messageView.setVisibility(View.VISIBLE);
				}
			});
	}

	

	public void setMessage(final String text) {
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
	
	public ProgressBar getProgressBar() {
		return progressBar;
	}
}
