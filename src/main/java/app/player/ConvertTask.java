/*
 * A conversion task tied to the recordings screen and its output file. When its cancel hook runs,
 * it adds that file to the list, clears the selection, loads the file into the player and redraws
 * the screen.
 */
package app.player;

import java.io.File;

public class ConvertTask extends app.convert.ConvertTask
{
	public final RecordingsActivity activity;
	public final File file;

	@Override
	public void onCancel()
	{
		// add the output file to the list
		activity.fileBrowser.add(file);

		// clear file selection
		RecordingsActivity.selection.files.removeAllElements();

		activity.PLAYER.playFile(file);
		activity.refreshActions();
		activity.refreshFileList();
		activity.refreshPlayer();
	}

	public ConvertTask(RecordingsActivity activity, File file)
	{
		super();
		this.activity = activity;
		this.file = file;
	}
}
