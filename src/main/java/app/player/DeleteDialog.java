package app.player;

import android.net.Uri;

import app.overlay.AskPopup;

import java.io.File;

/**
 * Yes/no popup that deletes the selected files and folders of the screen that opened it.
 */
public class DeleteDialog extends AskPopup
{
	public final RecordingsActivity activity;

	public DeleteDialog(RecordingsActivity activity, String title, String message)
	{
		super(title, message);
		this.activity = activity;
	}

	/**
	 * Deletes the file, or the folder with its content, and drops it from the list; the player
	 * lets go of it first.
	 */
	public void delete(File file)
	{
		File[] children = file.listFiles();
		if(children != null) for(File child : children) delete(child);

		if(Uri.fromFile(file).equals(activity.PLAYER.getCurrentUri())) activity.PLAYER.release();
		file.delete();
		activity.fileBrowser.remove(file);
	}
}
