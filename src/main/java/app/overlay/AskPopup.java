/*
 * Shows a confirmation popup with an optional title and message, and routes clicks on its image
 * and text OK and cancel buttons, and on the popup itself, through the shared click listener to
 * onButtonClick. Any click closes the overlay first. Only OK then deletes every file in
 * RecordingsActivity.selection through the DeleteDialog subclass, empties the selection and
 * refreshes that dialog's activity.
 */
package app.overlay;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import app.LayoutIds;
import app.ViewIds;
import app.settings.theme.BaseView;
import app.player.DeleteDialog;
import app.player.RecordingsActivity;

public abstract class AskPopup extends BasePopup {
	
	public final ImageButton okButton;
	public final ImageButton cancelButton;
	public final Button okTextButton;
	public final Button cancelTextButton;
	
	@Override
	public void onPrepare() {
	}

	@Override
	public void onButtonClick(View view) {
		// Removing first means every click, including one on the popup background, closes it
		// before any action runs.
		BaseView.removeOverlay(this);
		
		int id = view.getId();
		// OK works only when the concrete popup is a DeleteDialog, because this branch casts this
		// to that type and any other subclass would throw ClassCastException.
		if (id == ViewIds.appbase_btn_ok ||
			id == ViewIds.appbase_btn_ok_text) {
			
			// Delete every selected item, then refresh the recordings screen
			DeleteDialog dialog = (DeleteDialog) this;
			int count = RecordingsActivity.selection.size();
			for (int i = 0; i < count; i++) {
				dialog.delete(RecordingsActivity.selection.getFile(i));
			}
			// Cleared only after the loop, since getFile reads from the selection while each file
			// is deleted.
			RecordingsActivity.selection.files.removeAllElements();
			dialog.activity.refreshFileList();
			dialog.activity.refreshPlayer();
			dialog.activity.PLAYER.release();
			dialog.activity.refreshActions();
		} else if (id == ViewIds.appbase_btn_cancel ||
			id == ViewIds.appbase_btn_cancel_text) {
			
			// Cancel only closes the popup.
		}
	}
	
	//----------------------//
	
	public AskPopup(String title, String text) {
		inflater.inflate(LayoutIds.appbase_popup_ask, this);
		TextView titleTextView = (TextView) findViewById(ViewIds.appbase_tv_title);
		TextView textView = (TextView) findViewById(ViewIds.appbase_tv_message);

		// A null title leaves the layout's own title text unchanged, while a null message hides
		// the message view.
		if (title != null) {
			titleTextView.setText(title);
		}
        if (text == null) {
			textView.setVisibility(View.GONE);
		} else {
			textView.setVisibility(View.VISIBLE);
			textView.setText(text);
		}

        okButton = (ImageButton) findViewById(ViewIds.appbase_btn_ok);
        cancelButton = (ImageButton) findViewById(ViewIds.appbase_btn_cancel);
		okTextButton = (Button) findViewById(ViewIds.appbase_btn_ok_text);
		cancelTextButton = (Button) findViewById(ViewIds.appbase_btn_cancel_text);

        okButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
		okTextButton.setOnClickListener(clickListener);
		cancelTextButton.setOnClickListener(clickListener);
        setOnClickListener(clickListener);
	}
}
