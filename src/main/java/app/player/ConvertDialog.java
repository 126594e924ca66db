/*
 * A conversion options screen that also keeps the recordings screen that opened it.
 */
package app.player;

public class ConvertDialog extends ConvertActivity
{
	public final RecordingsActivity activity;

	public ConvertDialog(RecordingsActivity activity)
	{
		this.activity = activity;
	}
}
