/*
 * Progress popup whose onPrepare sets the task's volatile cancelled flag, which the running
 * conversion loop polls.
 */
package app.convert;

import app.overlay.ProgressPopup;

public class CancelTask extends ProgressPopup
{
    public final ConvertTask task;


    public CancelTask(ConvertTask task, int dialogTitle)
    {
        super( dialogTitle );

        this.task = task;
    }


    @Override
    public void onPrepare()
    {
        task.cancelled = true;
    }
}
