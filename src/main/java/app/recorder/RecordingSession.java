/*
 * Shared state for one recording: the storage, capture, filter, last peaks and UI target used by
 * the capture chain and the controller. stopped and finished are volatile because other threads
 * read them. stopped pauses writing, and finished tells FinishWaiter that RecordingWriter is done.
 */
package app.recorder;

import app.audio.SegmentedRecorder;
import app.audio.capture.AudioCapture;
import app.dsp.PeakDetector;
import app.player.RecordingNotification;
import app.player.SettingsStore;
import app.settings.theme.BaseView;

public class RecordingSession
{
	public final SettingsStore settings;
	public AudioCapture capture;
	public RecorderCallback callback;
	public SegmentedRecorder storage;
	public PeakDetector peaks;
	public GainFilter gainFilter;
	public RecorderView ui;
	public volatile boolean stopped, finished;

	public RecordingSession(SegmentedRecorder storage, SettingsStore settings)
	{
		this.settings = settings;
		this.storage = storage;
		stopped = false;
		finished = false;
	}

	/**
	 * Undoes pauseRecording: clears stopped, then shows the recording state in the view and the
	 * notification.
	 */
	public void resume()
	{
		stopped = false;
		if(callback != null)
		{
			UiCallback uiCallback = (UiCallback)callback;
			RecorderView callbackUi = uiCallback.controller.ui;
			if(callbackUi != null)
				callbackUi.activity.runOnUiThread(() -> callbackUi.showRecording());
			RecordingNotification callbackNotification = uiCallback.controller.notification;
			if(callbackNotification != null)
				callbackNotification.handleAction("ACTION_REC");
		}
	}

	public static void showError(RecordingSession session, int codeStringId)
	{
		RecorderCallback callback = session.callback;
		if(callback != null)
		{
			String msg = BaseView.getString(codeStringId);
			((UiCallback)callback).updateUi();
			BaseView.runBackgroundTask(msg, null);
		}
	}
}
