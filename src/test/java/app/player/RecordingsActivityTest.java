/*
 * Robolectric tests of the recordings list and its player. Each test writes WAV or M4A files into
 * the recordings folder under the app's files directory, then starts the app and opens the list.
 * It then drives rows, buttons, the seek bar, notification actions and system broadcasts, and
 * checks row text, the playback object's fields and the notification text. Static helpers find
 * rows, read view text, test highlight and icon, and reach the notification. Checks that depend on
 * the playback thread wait on a condition with TestApp.waitFor, while checks on the UI alone
 * follow TestApp.idle. The player is reached through PlayerService's static getPlayer, so tearDown
 * releases it and stops the service after every test.
 */
package app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.media.AudioManager;
import android.media.MediaFormat;
import android.net.Uri;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.callelin.soundrecorderpro.PlayerActionsReceiver;
import com.callelin.soundrecorderpro.PlayerService;
import com.callelin.soundrecorderpro.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import app.FormatUtils;
import app.TestApp;
import app.activity.HostActivity;
import app.audio.playback.AudioPlayer;
import app.settings.theme.BaseView;

@RunWith(RobolectricTestRunner.class)
public class RecordingsActivityTest {
	@After
	public void tearDown() {
		// The null check covers a test in which no player was created; the player is released
		// before the service is stopped.
		if (PlayerService.getPlayer() != null) PlayerService.getPlayer().release();
		TestApp.stopPlayerService();
	}

	/** Writes a silent 16-bit WAV of the given length, modified at the given time. */
	static File wav(File dir, String name, int rate, int channels, int seconds, long modified) throws IOException {
		// The sample array is rate × channels × seconds long and all zero, for example 44100 × 2 ×
		// 3 = 264600 shorts for old.wav.
		File f = TestApp.wav(new File(dir, name), rate, channels, new short[rate * channels * seconds]);
		// The time is set after the file is written, and the tests choose these times to fix the
		// order of the rows.
		f.setLastModified(modified);
		return f;
	}

	static File saveFolder() {
		// The help test expects this same path, the files directory plus /recordings.
		return new File(RuntimeEnvironment.getApplication().getFilesDir(), "recordings");
	}

	static LinearLayout row(RecordingsActivity list, int i) {
		// Row i is the i-th direct child of ll_file_list, so indices follow the displayed order.
		return (LinearLayout) ((LinearLayout) list.findViewById(R.id.ll_file_list)).getChildAt(i);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static boolean highlighted(View row) {
		// A row counts as highlighted only when its background is a ColorDrawable whose color is
		// not 0, which is fully transparent.
		return row.getBackground() instanceof ColorDrawable && ((ColorDrawable) row.getBackground()).getColor() != 0;
	}

	static boolean showsIcon(RecordingsActivity list, int drawable) {
		ImageButton b = list.findViewById(R.id.btn_play_pause);
		// Compares the resource id that the play/pause button's drawable was created from, read
		// through Robolectric's shadow, with the given drawable id.
		return shadowOf(b.getDrawable()).getCreatedFromResId() == drawable;
	}

	@Test
	public void openListAndPlayAWavToItsEnd() throws IOException {
		long now = System.currentTimeMillis();
		// Times of 20 s, 15 s (clip.m4a) and 10 s before now, and now itself, give the files
		// distinct ages for the newest-first order checked below.
		wav(saveFolder(), "old.wav", 44100, 2, 3, now - 20000);
		wav(saveFolder(), "new.wav", 8000, 1, 1, now - 10000);
		// inner.wav sits in a subfolder, so it appears only after the folder row is opened.
		wav(new File(saveFolder(), "folder"), "inner.wav", 8000, 1, 1, now);
		// clip.m4a is empty on disk; its format comes from the extractor track registered below.
		new File(saveFolder(), "clip.m4a").createNewFile();
		new File(saveFolder(), "clip.m4a").setLastModified(now - 15000);
		// notes.txt gets no row: five entries are written, but four rows are expected.
		new File(saveFolder(), "notes.txt").createNewFile();
		MediaFormat m4a = MediaFormat.createAudioFormat("audio/mp4a-latm", 48000, 1);
		// 131072 bit/s divided by 1024 gives the 128 kbps expected on the clip's row.
		m4a.setInteger(MediaFormat.KEY_BIT_RATE, 131072);
		// 2000000 µs is 2 s, shown as 00:02.
		m4a.setLong(MediaFormat.KEY_DURATION, 2000000);
		// Every file descriptor the app opens is mapped to the key clip.m4a, so the extractor
		// finds the track added next whatever path the file was opened from.
		DataSource.setFileDescriptorTransform((fd, offset) -> "clip.m4a");
		ShadowMediaExtractor.addTrack(DataSource.toDataSource("clip.m4a"), m4a, new byte[0]);

		TestApp.start();
		RecordingsActivity list = TestApp.openRecordings();
		// Expected order: the folder, then the files newest first: new.wav, clip.m4a, old.wav.
		assertEquals(4, ((LinearLayout) list.findViewById(R.id.ll_file_list)).getChildCount());
		assertEquals("folder", text(row(list, 0), R.id.tv_file_name));
		assertEquals("new.wav", text(row(list, 1), R.id.tv_file_name));
		assertEquals("clip.m4a", text(row(list, 2), R.id.tv_file_name));
		assertEquals("00:02", text(row(list, 2), R.id.tv_duration));
		assertEquals("Mono 128 kbps 48 kHz", text(row(list, 2), R.id.tv_audio_details));
		View old = row(list, 3);
		assertEquals("old.wav", text(old, R.id.tv_file_name));
		assertEquals("00:03", text(old, R.id.tv_duration));
		// old.wav's samples take 44100 × 2 channels × 2 bytes × 3 s = 529200 bytes, which is about
		// 516.8 KB at 1024 bytes per KB.
		assertEquals("516.8 KB", text(old, R.id.tv_file_size));
		assertEquals("Stereo 16-bit 44.1 kHz", text(old, R.id.tv_audio_details));

		// A plain click highlights the row, and the wait below needs the file it starts to play to
		// its end.
		old.performClick();
		// The playback object is taken once, so the wait checks the same instance that the click
		// started.
		AudioPlayer playback = list.PLAYER.playback;
		assertTrue(highlighted(row(list, 3)));
		// started on the service's loop, then stopped by the source's end
		// then the play icon and the notification's "Stopped" follow from the playback thread
		TestApp.waitFor(() -> playback.out != null && !playback.out.running && playback.ended
				&& showsIcon(list, R.drawable.ic_media_play_2) && "Stopped".equals(state()));

		// Clicking the folder row replaces the list with that folder's contents.
		row(list, 0).performClick();
		assertEquals(1, ((LinearLayout) list.findViewById(R.id.ll_file_list)).getChildCount());
		assertEquals("inner.wav", text(row(list, 0), R.id.tv_file_name));
		// Going back returns to MainScreen and stops PlayerService, as the next stopped-service
		// record shows.
		BaseView.getActivity().onBackPressed();
		TestApp.idle();
		assertTrue(HostActivity.currentView instanceof MainScreen);
		assertEquals(PlayerService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void aDecodeErrorEndsTheM4aPlayback() throws IOException {
		saveFolder().mkdirs();
		// clip.m4a is the only file, so it is row 0.
		new File(saveFolder(), "clip.m4a").createNewFile();
		MediaFormat m4a = MediaFormat.createAudioFormat("audio/mp4a-latm", 8000, 1);
		m4a.setLong(MediaFormat.KEY_DURATION, 2000000);
		DataSource.setFileDescriptorTransform((fd, offset) -> "clip.m4a");
		ShadowMediaExtractor.addTrack(DataSource.toDataSource("clip.m4a"), m4a, new byte[32000]);
		// The counter sits in a one-element array so that the decoder lambda can change it.
		int[] frames = {0};
		// a damaged frame after the first few
		ShadowMediaCodec.addDecoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(1024, 1024, (in, out) -> {
			// Inputs 1 to 3 are copied through and the fourth and later ones throw; the test
			// passes only if playback still reaches ended.
			if (++frames[0] > 3) throw new IllegalStateException("damaged frame");
			out.put(in);
		}));
		TestApp.start();
		RecordingsActivity list = TestApp.openRecordings();
		row(list, 0).performClick();
		AudioPlayer playback = list.PLAYER.playback;
		TestApp.waitFor(() -> playback.out != null && playback.ended);
	}

	/** Opens the list with one 125 s recording loaded, not playing. */
	RecordingsActivity openWithLongFile() throws IOException {
		// 8000 Hz mono for 125 s gives 1000000 zero samples and a total time of 02:05.
		wav(saveFolder(), "long.wav", 8000, 1, 125, System.currentTimeMillis());
		TestApp.start();
		RecordingsActivity list = TestApp.openRecordings();
		// Opening the list loads the file into the player without any click.
		assertNotNull(list.PLAYER.playback);
		return list;
	}

	static void assertPosition(RecordingsActivity list, long micros, String time) {
		TestApp.idle();
		// The seek bar counts 10 ms steps rounded to the nearest: for 71100000 µs, (71100000 +
		// 5000) / 10000 = 7110.
		assertEquals(micros, list.PLAYER.playback.source.getPositionMicros());
		assertEquals(time + " / 02:05", text(list, R.id.tv_play_progress));
		assertEquals((micros + 5000) / 10000, ((SeekBar) list.findViewById(R.id.sb_play_progress)).getProgress());
	}

	static void click(RecordingsActivity list, int id) {
		list.findViewById(id).performClick();
	}

	@Test
	public void stepButtonsAndSeekBarMoveThePosition() throws IOException {
		RecordingsActivity list = openWithLongFile();
		SeekBar bar = list.findViewById(R.id.sb_play_progress);
		// 125 s in 10 ms steps: 125000000 / 10000 = 12500.
		assertEquals(12500, bar.getMax());
		assertPosition(list, 0, "00:00");
		click(list, R.id.btn_forward_60);
		assertPosition(list, 60000000, "01:00");
		click(list, R.id.btn_forward_10);
		click(list, R.id.btn_forward_1);
		click(list, R.id.btn_forward_100m);
		// 60 + 10 + 1 + 0.1 s = 71.1 s, and the text shows 01:11 without the fraction.
		assertPosition(list, 71100000, "01:11");
		click(list, R.id.btn_rewind_100m);
		click(list, R.id.btn_rewind_1);
		// Going back 0.1 s and then 1 s from 71.1 s gives 70 s.
		assertPosition(list, 70000000, "01:10");
		click(list, R.id.btn_rewind_10);
		assertPosition(list, 60000000, "01:00");
		click(list, R.id.btn_rewind_60);
		click(list, R.id.btn_rewind_60);
		// The second rewind, made from 0, stays at 0: the position does not go below the start.
		assertPosition(list, 0, "00:00");
		for (int i = 0; i < 3; i++) click(list, R.id.btn_forward_60);
		// The steps reach 60, 120 and then 180 s, which is held at the 125 s end.
		assertPosition(list, 125000000, "02:05");

		// The bar's listener is called directly, as a drag by the user would call it; 3050 steps
		// of 10 ms are 30.5 s, shown as 00:30.
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 3050, true);
		assertPosition(list, 30500000, "00:30");
	}

	/** Slows the playback thread to about real time x 15, so a 125 s file plays for 8 s. */
	static void throttle(RecordingsActivity list) {
		// preRender runs on the playback thread, and each call sleeps 10 ms, so the position can
		// be read part-way through the file.
		list.PLAYER.playback.preRender = () -> {
			try {
				Thread.sleep(10);
			} catch (InterruptedException ignored) {
			}
		};
	}

	static long position(RecordingsActivity list) {
		return list.PLAYER.playback.source.getPositionMicros();
	}

	@Test
	public void playPauseButtonPausesAndResumes() throws IOException, InterruptedException {
		RecordingsActivity list = openWithLongFile();
		// The throttle keeps the file from ending before the pause is checked.
		throttle(list);
		assertTrue(showsIcon(list, R.drawable.ic_media_play_2));
		click(list, R.id.btn_play_pause);
		TestApp.waitFor(() -> position(list) > 0);
		assertTrue(showsIcon(list, R.drawable.ic_media_pause_2));

		click(list, R.id.btn_play_pause);
		TestApp.idle();
		assertTrue(showsIcon(list, R.drawable.ic_media_play_2));
		// The first sleep lets a block already under way finish; after that the paused position
		// must not change for another 100 ms.
		Thread.sleep(50);
		long paused = position(list);
		Thread.sleep(100);
		assertEquals(paused, position(list));
		TestApp.idle();
		// The text rounds the microsecond position to milliseconds before formatting.
		assertEquals(FormatUtils.formatShortTime((paused + 500) / 1000) + " / 02:05", text(list, R.id.tv_play_progress));

		click(list, R.id.btn_play_pause);
		TestApp.waitFor(() -> position(list) > paused);
		assertTrue(showsIcon(list, R.drawable.ic_media_pause_2));
		// Resuming continues from the paused spot rather than ending.
		assertTrue(!list.PLAYER.playback.ended);
	}

	/** Plays the row's file to its end with effects on, from the play button, and gives each block's output peak. */
	static List<Float> peaksWithEffects(RecordingsActivity list, int i) {
		// A long click loads the row, and the play button starts it only after effects and the
		// listener are set, so every block is recorded.
		row(list, i).performLongClick();
		AudioPlayer playback = list.PLAYER.playback;
		// A Vector is used because the listener adds from the playback thread, and the test thread
		// reads only after the wait.
		List<Float> peaks = new Vector<>();
		playback.effects = true;
		playback.dataListener = p -> peaks.add(p.peakLeft);
		click(list, R.id.btn_play_pause);
		TestApp.waitFor(() -> playback.ended);
		return peaks;
	}

	@Test
	public void effectsDrainTheEndWithSilence() throws IOException {
		short[] tone = new short[8000];
		// 8000 samples at 16384, about half scale, make 1 s of constant tone.
		Arrays.fill(tone, (short) 16384);
		long now = System.currentTimeMillis();
		TestApp.wav(new File(saveFolder(), "a.wav"), 8000, 1, tone).setLastModified(now - 1000);
		// the same sound with silence up to a whole output block of 1200 frames
		TestApp.wav(new File(saveFolder(), "b.wav"), 8000, 1, Arrays.copyOf(tone, 8400)).setLastModified(now);
		TestApp.start();
		RecordingsActivity list = TestApp.openRecordings();
		// b is newer, so it is row 0 and a is row 1.
		List<Float> b = peaksWithEffects(list, 0), a = peaksWithEffects(list, 1);
		// a's 8000 frames end part-way into a block (8000 = 6 × 1200 + 800), while b fills exactly
		// 7 blocks; equal peaks over a's length show that a's last block ends as b's silence does.
		assertEquals(b.subList(0, a.size()), a);
	}

	static Notification notification() {
		NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
		// The player's state and actions are read from the notification with id 2.
		return shadowOf(nm).getNotification(2);
	}

	static String state() {
		// The state is the notification's text, such as Playing, Playback paused or Stopped.
		return notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	/** Sends the notification's action with the given title, as a tap on it does. */
	static void tap(String title) throws PendingIntent.CanceledException {
		// Actions are matched by title, and only the first match is sent.
		for (Notification.Action a : notification().actions)
			if (title.contentEquals(a.title)) {
				a.actionIntent.send();
				TestApp.idle();
				return;
			}
		throw new AssertionError("no action " + title);
	}

	@Test
	public void notificationActionsFocusLossAndUnplugPause() throws Exception {
		RecordingsActivity list = openWithLongFile();
		throttle(list);
		AudioPlayer playback = list.PLAYER.playback;
		Application app = RuntimeEnvironment.getApplication();
		// the notification's Play, as after a Stop
		app.sendBroadcast(new Intent("ACTION_PLAY", null, app, PlayerActionsReceiver.class));
		TestApp.waitFor(() -> position(list) > 0);
		assertEquals("Playing", state());

		tap("Pause");
		assertTrue(playback.paused);
		assertEquals("Playback paused", state());
		tap("Play");
		TestApp.waitFor(() -> !playback.paused);
		assertEquals("Playing", state());

		AudioManager am = app.getSystemService(AudioManager.class);
		// This is the listener of the last audio focus request the app made; it is called directly
		// in place of the system.
		AudioManager.OnAudioFocusChangeListener focus = shadowOf(am).getLastAudioFocusRequest().listener;
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
		assertTrue(playback.paused);
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertTrue(!playback.paused);

		// A headset plug with state 1 (plugged in) leaves playback running, and state 0 pauses it.
		app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
		TestApp.idle();
		assertTrue(!playback.paused);
		app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
		TestApp.idle();
		assertTrue(playback.paused);

		Thread.sleep(50); // lets a block begun before the pause end (the throttle widens that window)
		tap("Stop");
		// Stop ends playback and resets the position to 0.
		assertTrue(playback.ended);
		assertEquals(0, position(list));
		assertEquals("Stopped", state());
	}

	/** The player service's task loops: the threads it starts, anonymous classes of it. */
	static long taskLoops() {
		// Counts live threads whose class is declared inside PlayerService; threads of other
		// classes are not counted.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getClass().getEnclosingClass() == PlayerService.class).count();
	}

	@Test
	public void aSecondStartKeepsOneTaskLoop() {
		TestApp.start();
		TestApp.openRecordings();
		long loops = taskLoops();
		// the start that a second tap on the recordings button brings
		TestApp.playerService.startCommand(0, 0);
		assertEquals(loops, taskLoops());
	}

	@Test
	public void selectionShowsActionsAndBackClearsItFirst() throws IOException {
		long now = System.currentTimeMillis();
		// The row order is folder, b.wav, a.wav, so a.wav is row 2.
		File a = wav(saveFolder(), "a.wav", 8000, 1, 1, now - 2000);
		wav(saveFolder(), "b.wav", 8000, 1, 1, now - 1000);
		new File(saveFolder(), "folder").mkdirs();
		TestApp.start();
		RecordingsActivity list = TestApp.openRecordings();
		View actions = list.findViewById(R.id.ll_file_actions);
		assertEquals(View.GONE, actions.getVisibility());

		// A long click starts selection, highlights the row and loads its file into the player.
		row(list, 2).performLongClick();
		assertEquals(View.VISIBLE, actions.getVisibility());
		assertActions(list, View.VISIBLE, View.VISIBLE);
		assertTrue(highlighted(row(list, 2)));
		assertEquals(Uri.fromFile(a), list.PLAYER.getCurrentUri());

		// While a selection exists, a plain click toggles a row; with two files selected, rename
		// and convert hide but share stays.
		row(list, 1).performClick();
		assertActions(list, View.GONE, View.VISIBLE);
		// Adding the folder hides share as well; delete stays visible in every case, as
		// assertActions checks.
		row(list, 0).performClick();
		assertActions(list, View.GONE, View.GONE);
		// Unselecting the folder and then b.wav leaves only a.wav selected.
		row(list, 0).performClick();
		row(list, 1).performClick();
		assertActions(list, View.VISIBLE, View.VISIBLE);
		assertEquals(1, RecordingsActivity.selection.size());

		// The first back clears the selection and stays on the list.
		BaseView.getActivity().onBackPressed();
		TestApp.idle();
		assertSame(list, HostActivity.currentView);
		assertTrue(RecordingsActivity.selection.isEmpty());
		assertEquals(View.GONE, actions.getVisibility());

		// The second back leaves the list and drops the playback object.
		BaseView.getActivity().onBackPressed();
		TestApp.idle();
		assertTrue(HostActivity.currentView instanceof MainScreen);
		assertEquals(null, list.PLAYER.playback);
	}

	static void assertActions(RecordingsActivity list, int renameAndConvert, int share) {
		assertEquals(renameAndConvert, list.findViewById(R.id.btn_rename).getVisibility());
		assertEquals(renameAndConvert, list.findViewById(R.id.btn_convert).getVisibility());
		assertEquals(share, list.findViewById(R.id.btn_share).getVisibility());
		assertEquals(View.VISIBLE, list.findViewById(R.id.btn_delete).getVisibility());
	}
}
