package app.recorder;

import app.player.RecordingNotification;

public class RecorderController
{
	/**
	 * Created lazily on the first getInstance call.
	 */
	public static RecorderController instance;
	public RecordingSession session;
	public RecorderView ui;
	public RecordingNotification service;
	public boolean active;

	public static RecorderController getInstance()
	{
		if(instance == null) instance = new RecorderController();
		return instance;
	}

	public void stopRecording()
	{
		// Works on one captured session even if the field changes meanwhile.
		final RecordingSession session2stop = session;
		if(session2stop == null) return;
		if(session2stop.audioSink != null)
		{
			session2stop.audioSink.paused = false;
			session2stop.audioSink.stopped = true;
		}
		// session stays set until the stopped session reports finished, and is then cleared on the
		// waiter thread.
		Runnable task = () -> session = null;
		new FinishWaiter(session2stop, task).start();
	}

	public void pauseRecording()
	{
		final RecordingSession session2pause = session;
		if(session2pause == null) return;
		// Pausing only sets stopped, so RecordingWriter keeps updating levels but stops writing.
		session2pause.stopped = true;

		if(session2pause.callback != null)
		{
			// callback must be a UiCallback.
			UiCallback callback = (UiCallback) session2pause.callback;
			RecorderView callbackUi = callback.controller.ui;
			if(callbackUi != null)
				callbackUi.parentView.runOnUiThread(() -> callbackUi.showPaused());
			RecordingNotification callbackService = callback.controller.service;
			if(callbackService != null)
				callbackService.handleAction("ACTION_PAUSE");
		}
	}
}
