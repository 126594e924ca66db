/*
 * An input popup that passes title, label and starting text to its base and keeps the owning
 * screen and the target file.
 */
package app.player;

import app.overlay.InputPopup;

import java.io.File;

public class RenameDialog extends InputPopup
{
	public final RecordingsActivity activity;
	public final File file;

	public RenameDialog(RecordingsActivity activity, String title, String label, String initialText, File file)
	{
		super(title, label, initialText);
		this.activity = activity;
		this.file = file;
	}
}
