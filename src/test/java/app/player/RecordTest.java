/*
 * Robolectric tests that run a recording the way a user does, from the main screen and the
 * notification, through RecorderService to the file in the list. Signal stands in for the
 * microphone: startApp installs it behind ShadowAudioRecord, and feed releases a known number of
 * shorts, waiting until the capture thread has taken them. record clicks record, builds the
 * service from the intent the click started and waits for the notification's actions. stop clicks
 * stop and waits until the controller drops its session, after which samples decodes the WAV and
 * assertSignal compares it with the fed values. tearDown stops any recording and destroys the
 * service, so no capture thread or service carries over into the next test.
 */
package app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.callelin.soundrecorderpro.R;
import com.callelin.soundrecorderpro.RecorderService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.AppConfig;
import app.TestApp;
import app.activity.HostActivity;
import app.audio.WavFileWriter;
import app.audio.WavHeader;
import app.recorder.RecorderController;
import app.recorder.RecordingSession;
import app.recorder.SampleRateStore;

@RunWith(RobolectricTestRunner.class)
public class RecordTest {
	/** Hands AudioRecord a known signal, up to limit shorts, then nothing. */
	public static class Signal implements ShadowAudioRecord.AudioRecordSource {
		/**
		 * limit is how many shorts have been offered, pos how many were handed out, and idleReads
		 * how many empty reads in a row came since the last data. They are volatile because the
		 * capture thread writes them and the test thread waits on them.
		 */
		public volatile int limit, pos, idleReads;

		public static short value(int k) {
			// For k ≥ 0 the inner value ranges from -1000 to 999, so samples stay within -8000 to
			// 7992. Example: k = 0 gives -8000, and k = 1 gives (37 - 1000) * 8 = -7704.
			return (short) ((k * 37 % 2000 - 1000) * 8);
		}

		@Override
		public int readInShortArray(short[] a, int off, int n, boolean blocking) {
			int k = Math.min(n, limit - pos);
			// With nothing left to hand out, returns 0 after a 2 ms sleep, so the capture loop
			// polls instead of spinning.
			if (k <= 0) {
				idleReads++;
				try { Thread.sleep(2); } catch (InterruptedException ignored) {}
				return 0;
			}
			for (int i = 0; i < k; i++) a[off + i] = value(pos + i);
			idleReads = 0;
			pos += k;
			return k;
		}

		/** Offers n more shorts and waits until the capture thread has handled them. */
		public void feed(int n) {
			limit += n;
			// Two empty reads after the last data mean the capture thread has come back for more,
			// so it is done with the final chunk.
			TestApp.waitFor(() -> pos == limit && idleReads > 1);
		}
	}

	/**
	 * record sets service and tearDown destroys and clears it.
	 */
	public static Signal signal;
	public static ServiceController<RecorderService> service;

	public static SettingsStore settings() {
		return (SettingsStore) AppConfig.getInstance();
	}

	public static View view(int id) {
		return HostActivity.currentView.findViewById(id);
	}

	public static String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	/** Starts the app with RECORD_AUDIO granted and a known signal behind AudioRecord. */
	public static void startApp() {
		TestApp.start();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		signal = new Signal();
		ShadowAudioRecord.setSource(signal);
	}

	/** Clicks record and runs the recorder service as the system would; returns the session. */
	public static RecordingSession record() {
		Application app = RuntimeEnvironment.getApplication();
		view(R.id.btn_record).performClick();
		TestApp.idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(RecorderService.class.getName(), started.getComponent().getClassName());
		// Robolectric only records a started service, so the test creates it from the started
		// intent and delivers the start command itself.
		service = Robolectric.buildService(RecorderService.class, started).create().startCommand(0, 0);
		// the start task ends with the notification offering Pause
		TestApp.waitFor(() -> notification() != null && notification().actions != null);
		return RecorderController.getInstance().session;
	}

	/** Clicks stop and waits until the recording is finished; returns its file. */
	public static File stop(RecordingSession session) {
		// The path is taken before stopping, since the controller's session is cleared once
		// recording ends.
		File file = new File(session.storage.getUri().getPath());
		view(R.id.btn_stop).performClick();
		TestApp.waitFor(() -> RecorderController.getInstance().session == null);
		return file;
	}

	/** Reads the WAV's header into header[0] and returns its samples. */
	public static int[] samples(File file, WavHeader[] header) throws Exception {
		try (FileInputStream in = new FileInputStream(file)) {
			header[0] = WavHeader.readHeader(in);
			// Bytes per sample, e.g. 2 for 16-bit and 3 for 24-bit.
			int width = header[0].bitsPerSample / 8;
			byte[] data = in.readAllBytes();
			// The header's data size must match the bytes that follow it exactly.
			assertEquals(header[0].dataSize, data.length);
			int[] s = new int[data.length / width];
			for (int i = 0; i < s.length; i++) {
				// Little-endian: the top byte is sign-extended, and the lower bytes are ORed in
				// unsigned. Example: bytes C0 E0 give (-32 << 8) | 0xC0 = -8000, which is
				// Signal.value(0).
				s[i] = data[i * width + width - 1];
				for (int b = width - 2; b >= 0; b--) s[i] = s[i] << 8 | data[i * width + b] & 0xff;
			}
			return s;
		}
	}

	/** Asserts that s, from index at, holds n shorts of the signal from k on, times gain. */
	public static void assertSignal(int[] s, int at, int k, int n, double gain) {
		for (int i = 0; i < n; i++)
			assertEquals("sample " + (at + i), Signal.value(k + i) * gain, s[at + i], 2);
	}

	public static Notification notification() {
		// The recorder's notification is looked up under id 1.
		return shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getNotification(1);
	}

	/** Taps the notification's action i, whose title must be given. */
	public static void tap(int i, String title) throws Exception {
		Notification.Action action = notification().actions[i];
		assertEquals(title, action.title.toString());
		// Sends the action's PendingIntent, as a tap would, then idles so its effect reaches the
		// screen.
		action.actionIntent.send();
		TestApp.idle();
	}

	@After
	public void tearDown() {
		// a failed test leaves its capture thread running
		RecorderController.getInstance().stopRecording();
		if (service != null) service.destroy();
		service = null;
		// Removes the source from ShadowAudioRecord.
		ShadowAudioRecord.clearSource();
	}

	@Test
	public void recordingFromMainScreenIsAPlayableFileInTheList() throws Exception {
		startApp();
		settings().audioSettings.gainDb = 6;
		settings().save();

		RecordingSession session = record();
		assertEquals("Recording", notification().extras.getString(Notification.EXTRA_TEXT));
		// a channel of no importance would hide the notification and its buttons
		NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
		assertNotEquals(NotificationManager.IMPORTANCE_NONE, nm.getNotificationChannel(notification().getChannelId()).getImportance());
		// 4000 shorts are 2000 stereo frames, about 41.7 ms at 48 kHz, which shows as 0:00:00.041.
		signal.feed(4000);
		TestApp.idle();
		assertEquals("", text(R.id.tv_state));
		assertTrue(text(R.id.tv_free_space).startsWith("Available: "));
		assertEquals("0:00:00.041", text(R.id.tv_duration));
		String name = text(R.id.tv_file_name);
		assertTrue(name, name.matches("rec\\d{8}_\\d{6}\\.wav"));
		MainScreen screen = (MainScreen) HostActivity.currentView;
		// 6 dB gives a factor of 10^(6/20), about 1.995.
		double gain = Math.pow(10, 6 / 20.0);
		// The signal peaks at 8000, so each meter shows about 8000 · 1.995 / 32768 ≈ 0.487.
		assertEquals(8000 * gain / 32768, screen.ui.levelLeft.level, 0.01);
		assertEquals(8000 * gain / 32768, screen.ui.levelRight.level, 0.01);

		File file = stop(session);
		assertEquals(RecorderService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());

		assertEquals(new File(RuntimeEnvironment.getApplication().getFilesDir(), "recordings/" + name), file);
		assertTrue(settings().saveSettings.fileSink.getFiles().contains(file));
		WavHeader[] header = new WavHeader[1];
		int[] s = samples(file, header);
		// With no format settings changed, the file is stereo, 16-bit, 48 kHz.
		assertEquals(2, header[0].channels);
		assertEquals(16, header[0].bitsPerSample);
		assertEquals(48000, header[0].sampleRate);
		assertEquals(4000, s.length);
		assertSignal(s, 0, 0, 4000, gain);
	}

	@Test
	public void pauseFromScreenOrNotificationDropsSamplesUntilResumed() throws Exception {
		startApp();
		settings().audioSettings.gainDb = 0;
		RecordingSession session = record();
		signal.feed(1000);

		// Pressing record while recording pauses, and the shorts fed while paused are dropped.
		view(R.id.btn_record).performClick();
		signal.feed(1000);
		TestApp.idle();
		assertEquals("Recording paused", text(R.id.tv_state));
		// While paused, notification action 0 reads "Record"; while recording, it reads "Pause".
		tap(0, "Record");
		signal.feed(1000);
		TestApp.idle();
		assertEquals("", text(R.id.tv_state));

		tap(0, "Pause");
		signal.feed(1000);
		view(R.id.btn_record).performClick();
		signal.feed(1000);

		File file = new File(session.storage.getUri().getPath());
		tap(1, "Stop");
		TestApp.waitFor(() -> RecorderController.getInstance().session == null);
		assertEquals(RecorderService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
		int[] s = samples(file, new WavHeader[1]);
		// Of the 5000 shorts fed, the two paused blocks (1000 to 1999 and 3000 to 3999) are
		// missing, leaving 3000.
		assertEquals(3000, s.length);
		assertSignal(s, 0, 0, 1000, 1);
		assertSignal(s, 1000, 2000, 1000, 1);
		assertSignal(s, 2000, 4000, 1000, 1);
	}

	@Test
	public void deniedPermissionShowsHelpAndRecordsNothing() {
		TestApp.start();
		// The notification permission is answered first; the record click then asks for
		// RECORD_AUDIO, which is denied.
		TestApp.answerPermission(Manifest.permission.POST_NOTIFICATIONS, PackageManager.PERMISSION_GRANTED);
		view(R.id.btn_record).performClick();
		TestApp.answerPermission(Manifest.permission.RECORD_AUDIO, PackageManager.PERMISSION_DENIED);
		assertTrue(HostActivity.currentView instanceof PermissionHelpDialog);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		assertNull(RecorderController.getInstance().session);
	}

	@Test
	public void balanceAndSwapActOnTheWrittenChannels() throws Exception {
		startApp();
		RecorderSettings audio = settings().audioSettings;
		audio.gainDb = 0;
		audio.lrBalance = 4;
		audio.swapLR = true;
		RecordingSession session = record();
		signal.feed(2000);
		TestApp.idle();
		MainScreen screen = (MainScreen) HostActivity.currentView;
		double g = Math.pow(10, 6 / 20.0);
		// Left over right comes out near g², about 3.98, with a tolerance of 0.4.
		assertEquals(g * g, screen.ui.levelLeft.level / screen.ui.levelRight.level, 0.4);

		int[] s = samples(stop(session), new WavHeader[1]);
		assertEquals(2000, s.length);
		for (int i = 0; i < s.length; i += 2) {
			// Swap puts the source's odd (right) shorts into the written left channel, and balance
			// 4 raises it by g, while the written right is the source's left divided by g.
			assertEquals("left " + i, Signal.value(i + 1) * g, s[i], 2);
			assertEquals("right " + i, Signal.value(i) / g, s[i + 1], 2);
		}
	}

	@Test
	public void fullWavContinuesInANextFile() throws Exception {
		startApp();
		settings().audioSettings.gainDb = 0;
		// the list shows audio files only, as its screen sets it
		settings().saveSettings.fileSink.setFilter(RecordingsActivity.audioExtensions);
		File notes = new File(settings().saveSettings.saveFolder, "notes.txt");
		notes.createNewFile();
		RecordingSession session = record();
		File first = new File(session.storage.getUri().getPath());
		((WavFileWriter) session.storage.writer).maxDataBytes = 44 + 3000;
		signal.feed(4000);
		File next = stop(session);
		// The continuation file gets "(1)" before its extension.
		assertEquals(first.getName().replace(".wav", "(1).wav"), next.getName());
		assertTrue(settings().saveSettings.fileSink.getFiles().containsAll(java.util.Arrays.asList(first, next)));
		// The filter keeps notes.txt out of the file list.
		assertTrue(!settings().saveSettings.fileSink.getFiles().contains(notes));

		int[] s = samples(first, new WavHeader[1]);
		assertEquals(1500, s.length);
		assertSignal(s, 0, 0, 1500, 1);
		s = samples(next, new WavHeader[1]);
		assertEquals(2500, s.length);
		assertSignal(s, 0, 1500, 2500, 1);
	}

	@Test
	public void silencedRingingIsRestoredOnStop() throws Exception {
		startApp();
		NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
		// Policy access lets the app change the interruption filter.
		shadowOf(nm).setNotificationPolicyAccessGranted(true);
		nm.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_PRIORITY);
		settings().optionSettings.disableRingingAndVibration = true;
		RecordingSession session = record();
		signal.feed(1000);
		// While recording, ringing is silenced with INTERRUPTION_FILTER_NONE; stopping brings back
		// the filter that was set before.
		assertEquals(NotificationManager.INTERRUPTION_FILTER_NONE, nm.getCurrentInterruptionFilter());
		stop(session);
		assertEquals(NotificationManager.INTERRUPTION_FILTER_PRIORITY, nm.getCurrentInterruptionFilter());
	}

	@Test
	public void monoTwentyFourBitsAtTheSavedRateIgnoresBalanceAndSwap() throws Exception {
		startApp();
		RecorderSettings audio = settings().audioSettings;
		audio.chFormatSystemName = "CHANNEL_IN_MONO";
		audio.sampleRate = 22050;
		audio.bitsPerSample = 24;
		audio.gainDb = 0;
		audio.lrBalance = 4;
		audio.swapLR = true;
		settings().save();
		RecordingSession session = record();
		signal.feed(1000);
		WavHeader[] header = new WavHeader[1];
		int[] s = samples(stop(session), header);
		assertEquals(1, header[0].channels);
		assertEquals(22050, header[0].sampleRate);
		assertEquals(24, header[0].bitsPerSample);
		assertEquals(1000, s.length);
		// The 16-bit signal is scaled to the 24-bit range, e.g. -8000 becomes about -2,047,938;
		// balance and swap leave the single channel unchanged.
		assertSignal(s, 0, 0, 1000, 8388607 / 32768.0);
	}

	@Test
	public void m4aRecordingMuxesTheEncodedSignal() throws Exception {
		startApp();
		// a pass-through encoder, so the muxed samples are the PCM handed to it
		ShadowMediaCodec.addEncoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(8192, 8192, (in, out) -> out.put(in)));
		settings().audioSettings.fileFormat = "M4A";
		settings().audioSettings.changeListener.run();
		settings().audioSettings.gainDb = 0;
		RecordingSession session = record();
		signal.feed(4000);
		File file = stop(session);
		assertTrue(file.getName().endsWith(".m4a"));
		assertTrue(settings().saveSettings.fileSink.getFiles().contains(file));
		byte[] data = java.nio.file.Files.readAllBytes(file.toPath());
		// 4000 shorts at 2 bytes each give 8000 bytes, checked pair by pair as little-endian
		// signal values.
		assertEquals(8000, data.length);
		for (int i = 0; i < 4000; i++)
			assertEquals("sample " + i, Signal.value(i), (short) (data[2 * i] & 0xff | data[2 * i + 1] << 8), 2);
	}

	@Test
	public void askingWhetherTheFileIsOpenKeepsWhatWasRecorded() throws Exception {
		startApp();
		settings().audioSettings.gainDb = 0;
		RecordingSession session = record();
		signal.feed(1000);
		// Asking whether the file is open, in the middle of a recording, must not cost any of the
		// samples around it.
		assertTrue(session.storage.isOpen());
		signal.feed(1000);
		int[] s = samples(stop(session), new WavHeader[1]);
		assertEquals(2000, s.length);
		assertSignal(s, 0, 0, 2000, 1);
	}

	@Test
	public void rateLoadWithoutThePermissionGivesEmptyLists() {
		TestApp.start();
		// as the settings screen and the recording start ask for them
		settings().detectSampleRate();
		// TestApp.start grants no RECORD_AUDIO here, so both rate lists come out empty.
		assertEquals(0, SampleRateStore.rates.stereoRates.length + SampleRateStore.rates.monoRates.length);
	}

	@Test
	public void aRepeatedStartRunsTheTasksOneAtATime() {
		startApp();
		// Two start commands reach the same service before any task is added.
		service = Robolectric.buildService(RecorderService.class).create().startCommand(0, 1).startCommand(0, 2);
		// The tasks append from another thread while the test thread reads the list.
		List<String> order = new CopyOnWriteArrayList<>();
		RecorderService.addTask(() -> {
			try { Thread.sleep(100); } catch (InterruptedException ignored) {}
			order.add("first");
		});
		RecorderService.addTask(() -> order.add("second"));
		TestApp.waitFor(() -> order.size() == 2);
		// first sleeps 100 ms and still comes before second, so the tasks run one after the other,
		// not side by side.
		assertEquals(Arrays.asList("first", "second"), order);
	}
}
