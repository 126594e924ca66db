/*
 * Shows a text-entry popup, prefilled with initialText, that renames a file when OK is clicked.
 * Every click closes the overlay first. OK with non-empty text then treats the instance as a
 * RenameDialog and renames its file within the same folder. Only if renameTo succeeds does it
 * clear the selection, swap the browser entry, play the renamed file and refresh the lists of its
 * activity. show also focuses the field and selects its whole initial text.
 */
package app.overlay;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import app.LayoutIds;
import app.ViewIds;
import app.documentfile.AppUtils;
import app.settings.theme.BaseView;
import app.player.RecordingsActivity;
import app.player.RenameDialog;

import java.io.File;

public abstract class InputPopup extends BasePopup {
	
	public final EditText inputField;
	
	@Override
	public void onPrepare() {
	}

	@Override
	public void onButtonClick(View view) {
		BaseView.removeOverlay(this);
		
		int id = view.getId();
		if (id == ViewIds.appbase_btn_ok ||
			id == ViewIds.appbase_btn_ok_text) {
			
			// Rename the file to the entered name within the same folder
			String text = inputField.getText().toString();
			RenameDialog dialog = (RenameDialog) this;
			// Empty input does nothing beyond closing the popup, and a failed renameTo also leaves
			// everything unchanged.
			if (text != null && text.length() != 0) {
				File file = new File(dialog.file.getParentFile(), text);
				if (dialog.file.renameTo(file)) {
					RecordingsActivity.selection.files.removeAllElements();
					dialog.activity.fileBrowser.replace(dialog.file, file);
					dialog.activity.PLAYER.playFile(file);
					dialog.activity.refreshFileList();
					dialog.activity.refreshActions();
				}
			}
		} else if (id == ViewIds.appbase_btn_cancel ||
			id == ViewIds.appbase_btn_cancel_text) {
			
			// Cancel only closes the popup.
		}
	}
	
	//----------------------//
	
	public InputPopup(String title, String message, String initialText) {
		inflater.inflate(LayoutIds.appbase_popup_input, this);
		TextView titleTextView = (TextView) findViewById(ViewIds.appbase_tv_title);
		TextView messageView = (TextView) findViewById(ViewIds.appbase_tv_message);
		inputField = (EditText) findViewById(ViewIds.appbase_et_input);
		
		titleTextView.setText(title);
		if (message == null) {
			messageView.setVisibility(View.GONE);
		} else {
			messageView.setVisibility(View.VISIBLE);
			messageView.setText(message);
		}
		
		if (initialText != null) {
			inputField.setText(initialText);
		}

        ImageButton okButton = (ImageButton) findViewById(ViewIds.appbase_btn_ok);
        ImageButton cancelButton = (ImageButton) findViewById(ViewIds.appbase_btn_cancel);


        okButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        setOnClickListener(clickListener);
	}
	
	@Override
	public void show() {
		super.show();
		EditText field = this.inputField;
		// The length is read before the delayed steps run, so initial text "take1" gives end 5 and
		// selects 0 to 5.
		int end = field.getText().length();
		field.requestFocus();
		// The tap at 50 ms runs before the selection at 100 ms, so the full selection is applied
		// after the tap.
		field.postDelayed(() -> AppUtils.simulateTap(field), 50);
		field.postDelayed(() -> field.setSelection(0, end), 100);
	}
	
	public EditText getEtInput() {
		return this.inputField;
	}
}
