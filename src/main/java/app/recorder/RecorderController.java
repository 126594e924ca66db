/*
 * Lazily created singleton that starts, pauses and stops one recording session. startRecording
 * opens a unique output file and wires AudioCapture into GainFilter's sink and on into a
 * RecordingWriter. It can also silence interruptions, and then starts the capture thread.
 * stopRecording flags the capture to stop, and FinishWaiter clears session only after the writer
 * marks it finished. pauseRecording only flags the session: capture keeps running, but
 * RecordingWriter skips writing.
 */
package app.recorder;

import android.app.NotificationManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.net.Uri;

import app.AppConfig;
import app.audio.SegmentedRecorder;
import app.audio.capture.AudioCapture;
import app.audio.capture.CaptureThread;
import app.player.DoNotDisturb;
import app.player.RecorderSettings;
import app.player.RecordingNotification;
import app.player.SaveSettings;
import app.player.SettingsStore;
import app.settings.theme.BaseView;

import com.callelin.soundrecorderpro.R;

import java.io.File;

public class RecorderController
{
	public static RecorderController instance;
	public RecordingSession session;
	public RecorderView ui;
	public RecordingNotification notification;
	public boolean active;

	public static RecorderController getInstance()
	{
		if(instance == null) instance = new RecorderController();
		return instance;
	}

	/**
	 * Records from the saved settings into a new file of the save folder; ui shows the progress.
	 */
	public void startRecording(RecorderView ui)
	{
		SettingsStore settings = (SettingsStore) AppConfig.getInstance();
		RecorderSettings audio = settings.audioSettings;
		SaveSettings save = settings.saveSettings;
		settings.detectSampleRate();
		int channels = audio.getChannelConfig() == AudioFormat.CHANNEL_IN_MONO ? 1 : 2;

		File file = SegmentedRecorder.createUniqueFile(save.saveFolder, save.buildFileName(), save.fileExtension);
		// A null file and a storage that fails to open end the same way: an error message and no
		// session.
		SegmentedRecorder storage = file == null ? null
				: new SegmentedRecorder(save.saveFolder, Uri.fromFile(file), audio.sampleRate, channels, audio.bitsPerSample, audio.bitRate);
		if(storage == null || !storage.isOpen())
		{
			BaseView.runBackgroundTask(BaseView.getString(R.string.err_file_create_failed), null);
			return;
		}

		RecordingSession session = new RecordingSession(storage, settings);
		AudioCapture capture = new AudioCapture(audio.audioSource, audio.getChannelConfig(), audio.sampleRate);
		capture.encoding = AudioFormat.ENCODING_PCM_16BIT;
		// The buffer size is the platform minimum for this rate, channel layout and 16-bit PCM.
		capture.recorder = new AudioRecord(capture.audioSource, capture.sampleRate, capture.channelConfig, capture.encoding,
				AudioRecord.getMinBufferSize(capture.sampleRate, capture.channelConfig, capture.encoding));
		session.capture = capture;
		session.gainFilter = new GainFilter(settings);
		session.gainFilter.downstream = new RecordingWriter(session, channels);
		// Data path: capture feeds the gain filter's sink, which feeds the RecordingWriter set
		// just above.
		capture.listener = session.gainFilter.sink;
		session.callback = new UiCallback(this);
		session.ui = ui;

		// silence ringing and vibration until RecordingWriter restores the filter
		if(settings.optionSettings.disableRingingAndVibration)
		{
			DoNotDisturb.init(ui.activity);
			// The current filter is saved in prevFilter so RecordingWriter.onCaptureStopped can
			// put it back.
			if(DoNotDisturb.isAccessGranted())
			{
				DoNotDisturb.prevFilter = DoNotDisturb.nm.getCurrentInterruptionFilter();
				DoNotDisturb.nm.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_NONE);
				DoNotDisturb.filterChanged = DoNotDisturb.active = true;
			}
		}

		// ui and session are set before the capture thread starts, so callbacks from the first
		// buffers find them.
		this.ui = ui;
		this.session = session;
		capture.thread = new CaptureThread(capture);
		capture.thread.start();

		ui.activity.runOnUiThread(ui::showRecording);
		if(notification != null) notification.handleAction("ACTION_REC");
	}

	public void stopRecording()
	{
		// Copied to a local so the waiter keeps polling this session even if the field changes.
		final RecordingSession session2stop = session;
		if(session2stop == null) return;
		if(session2stop.capture != null)
		{
			session2stop.capture.paused = false;
			session2stop.capture.stopped = true;
		}
		// Runs on the FinishWaiter thread after onCaptureStopped sets finished.
		Runnable task = () -> session = null;
		new FinishWaiter(session2stop, task).start();
	}

	public void pauseRecording()
	{
		final RecordingSession session2pause = session;
		if(session2pause == null) return;
		// Only the session flag changes here; capture keeps delivering data, and RecordingWriter
		// measures it without writing while the flag is set.
		session2pause.stopped = true;

		if(session2pause.callback != null)
		{
			// startRecording always installs a UiCallback, so this cast matches it.
			UiCallback callback = (UiCallback) session2pause.callback;
			RecorderView callbackUi = callback.controller.ui;
			if(callbackUi != null)
				callbackUi.activity.runOnUiThread(() -> callbackUi.showPaused());
			RecordingNotification callbackNotification = callback.controller.notification;
			if(callbackNotification != null)
				callbackNotification.handleAction("ACTION_PAUSE");
		}
	}
}
