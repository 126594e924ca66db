/*
 * Converts recordings through the UI as a user does. Each test writes a WAV into the recordings
 * folder before TestApp.start, opens the recordings list and long-clicks the first row. It then
 * opens the ConvertDialog, picks options through the drop-downs and waits for the done message.
 * ConvertThreadTest also uses writeWav, left and right to predict output samples. The player
 * service that openRecordings starts is destroyed after each test.
 */
package app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.view.Surface;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callelin.soundrecorderpro.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodec.CodecConfig;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import app.TestApp;
import app.activity.HostActivity;

@RunWith(RobolectricTestRunner.class)
public class ConvertTest {
	@After
	public void stopService() {
		TestApp.stopPlayerService();
	}

	/** A 16-bit PCM WAV: frame i holds left(i) > 0 and, for stereo, right(i) < 0. */
	public static File writeWav(File f, int rate, int channels, int frames) throws Exception {
		// Samples are interleaved: frame i's left sample is at index i*channels and its right at
		// i*2+1. Mono files never get the right ramp.
		short[] samples = new short[frames * channels];
		for(int i = 0; i < frames; i++) {
			samples[i * channels] = (short) left(i);
			if(channels == 2) samples[i * 2 + 1] = (short) right(i);
		}
		return TestApp.wav(f, rate, channels, samples);
	}

	/**
	 * Repeats every 100 frames between 100 and 19900, always positive and within a short; for
	 * example, left(250) = 50*200+100 = 10100.
	 */
	public static int left(int i) { return (i % 100) * 200 + 100; }

	/**
	 * Always negative and shifted by 37 frames, so the two channels differ; for example, right(0)
	 * = -left(37) = -7500.
	 */
	public static int right(int i) { return -left(i + 37); }

	/** Long-clicks the first row and clicks convert: the ConvertDialog that opens. */
	static ConvertDialog openConvert(RecordingsActivity screen) {
		LinearLayout list = screen.findViewById(R.id.ll_file_list);
		// The long click selects the row that the convert button then acts on; the dialog is the
		// overlay opened last.
		list.getChildAt(0).performLongClick();
		screen.findViewById(R.id.btn_convert).performClick();
		TestApp.idle();
		return (ConvertDialog) HostActivity.overlays.lastElement();
	}

	/** Waits for the popup showing that message and closes it. */
	static void closeMessage(String message) {
		// Polls until the top overlay shows the message, because the conversion ends on another
		// thread; the popup is then closed with its cancel button.
		TestApp.waitFor(() -> !HostActivity.overlays.isEmpty() && message.equals(((TextView) HostActivity.overlays
				.lastElement().findViewById(R.id.appbase_tv_message)).getText().toString()));
		HostActivity.overlays.lastElement().findViewById(R.id.appbase_btn_cancel).performClick();
		TestApp.idle();
	}

	static short sample(byte[] wav, int index) {
		// Skips the 44-byte header; index counts 16-bit samples, not frames.
		return ByteBuffer.wrap(wav, 44 + index * 2, 2).order(ByteOrder.LITTLE_ENDIAN).getShort();
	}

	@Test
	public void convertsSelectedWavToMonoWavAtAnotherRate() throws Exception {
		File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "recordings");
		// Written before start, so the list shows the file when it opens.
		writeWav(new File(dir, "take.wav"), 22050, 2, 2000);
		TestApp.start();
		RecordingsActivity screen = TestApp.openRecordings();

		ConvertDialog dlg = openConvert(screen);
		// The output name defaults to the input's name without its extension.
		assertEquals("take", ((EditText) dlg.findViewById(R.id.et_output_file_name)).getText().toString());
		TestApp.choose(dlg.findViewById(R.id.ddl_file_format), "WAV");
		assertEquals(View.VISIBLE, dlg.findViewById(R.id.ll_bits_per_sample).getVisibility());
		assertEquals(View.GONE, dlg.findViewById(R.id.ll_bit_rate).getVisibility());
		assertEquals(".wav", ((TextView) dlg.findViewById(R.id.tv_output_file_ext)).getText().toString());
		TestApp.choose(dlg.findViewById(R.id.ddl_ch_format), "Mono");
		TestApp.choose(dlg.findViewById(R.id.ddl_sample_rate), "44100");
		dlg.findViewById(R.id.appbase_btn_ok).performClick();

		// The default name "take" matches the existing take.wav, so the output is expected as
		// take_1.wav.
		File out = new File(dir, "take_1.wav");
		closeMessage("Conversion done.");
		// After the conversion, the selection is empty, the player holds the new file and the list
		// contains it.
		assertTrue(RecordingsActivity.selection.isEmpty());
		assertEquals(Uri.fromFile(out), screen.PLAYER.getCurrentUri());
		assertTrue(screen.fileBrowser.getFiles().contains(out));

		byte[] wav = Files.readAllBytes(out.toPath());
		ByteBuffer h = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
		assertEquals(1, h.getShort(22));
		assertEquals(44100, h.getInt(24));
		assertEquals(16, h.getShort(34));
		// 2000 frames at 22050 Hz become 4000 at 44100 Hz, 2 bytes each in mono.
		assertEquals(4000 * 2, h.getInt(40));
		for(int j = 0; j < 4000; j += 7) {
			// Each input frame fills two output frames, with its channels averaged: j = 7 expects
			// (left(3) + right(3)) / 2 = (700 - 8100) / 2 = -3700.
			int expected = (left(j / 2) + right(j / 2)) / 2;
			assertEquals("frame " + j, expected, sample(wav, j), 1);
		}
	}

	@Test
	public void convertsSelectedWavToStereoM4a() throws Exception {
		// Captures the format that the encoder is configured with, so its rate, channels and bit
		// rate can be checked.
		MediaFormat[] configured = new MediaFormat[1];
		ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, new CodecConfig(4096, 4096, new CodecConfig.Codec() {
			@Override
			public void process(ByteBuffer in, ByteBuffer out) {
				out.put(in);
			}

			@Override
			public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
				configured[0] = format;
			}
		}));
		File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "recordings");
		writeWav(new File(dir, "voice.wav"), 22050, 1, 1500);
		TestApp.start();
		RecordingsActivity screen = TestApp.openRecordings();

		ConvertDialog dlg = openConvert(screen);
		assertEquals(View.GONE, dlg.findViewById(R.id.ll_bits_per_sample).getVisibility());
		assertEquals(View.VISIBLE, dlg.findViewById(R.id.ll_bit_rate).getVisibility());
		// The sample rate defaults to the input's 22050.
		assertEquals("22050", ((TextView) dlg.findViewById(R.id.ddl_sample_rate).findViewById(R.id.appbase_et_drop_down)).getText().toString());
		((EditText) dlg.findViewById(R.id.et_output_file_name)).setText("speech");
		TestApp.choose(dlg.findViewById(R.id.ddl_ch_format), "Stereo");
		TestApp.choose(dlg.findViewById(R.id.ddl_sample_rate), "44100");
		TestApp.choose(dlg.findViewById(R.id.ddl_bit_rate), "64");
		dlg.findViewById(R.id.appbase_btn_ok).performClick();

		File out = new File(dir, "speech.m4a");
		closeMessage("Conversion done.");
		// the player cannot open it: the shadows give MediaExtractor no tracks
		assertTrue(screen.fileBrowser.getFiles().contains(out));
		assertEquals(44100, configured[0].getInteger(MediaFormat.KEY_SAMPLE_RATE));
		assertEquals(2, configured[0].getInteger(MediaFormat.KEY_CHANNEL_COUNT));
		// The 64 picked in the drop-down reaches the encoder as 64 * 1024.
		assertEquals(64 * 1024, configured[0].getInteger(MediaFormat.KEY_BIT_RATE));
		// the shadow muxer writes the encoder's output, here the PCM it was given
		byte[] pcm = Files.readAllBytes(out.toPath());
		// 1500 mono frames at 22050 Hz become 3000 stereo frames at 44100 Hz, 4 bytes each.
		assertEquals(3000 * 2 * 2, pcm.length);
		for(int j = 0; j < 3000; j += 7) {
			// The mono input is copied into both channels, so output frame j holds left(j/2) in
			// each.
			assertEquals("frame " + j, left(j / 2), ByteBuffer.wrap(pcm, j * 4, 2).order(ByteOrder.LITTLE_ENDIAN).getShort(), 1);
			assertEquals("frame " + j, left(j / 2), ByteBuffer.wrap(pcm, j * 4 + 2, 2).order(ByteOrder.LITTLE_ENDIAN).getShort(), 1);
		}
	}
}
