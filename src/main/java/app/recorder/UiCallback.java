/*
 * Routes session events to the controller's current view: it resets the display, then posts paused
 * followed by idle, so idle is the state left showing.
 */
package app.recorder;

public class UiCallback implements RecorderCallback
{
	public final RecorderController controller;

	public UiCallback(RecorderController controller)
	{
		this.controller = controller;
	}

	public void updateUi()
	{
		if(controller.ui != null)
		{
			controller.ui.resetDisplay();
			controller.ui.activity.runOnUiThread(controller.ui::showPaused);
			controller.ui.activity.runOnUiThread(controller.ui::showIdle);
		}
	}
}
