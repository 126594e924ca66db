/*
 * Each test starts the app fresh and builds a ConvertTask by hand, with a ConvertThread and a
 * CancelTask. It shows the dialog, starts the thread, waits for the thread to end and reads the
 * message on the top overlay. Inputs come from ConvertTest.writeWav, whose left and right formulas
 * let every output sample be predicted. For M4A output, each test registers its own shadow AAC
 * encoder; one that copies its input makes the output file hold the PCM that reached the encoder.
 */
package app.convert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static app.player.ConvertTest.left;
import static app.player.ConvertTest.right;

import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.view.Surface;
import android.widget.TextView;

import com.callelin.soundrecorderpro.R;

import org.junit.Before;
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
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.TestApp;
import app.activity.HostActivity;
import app.overlay.ErrorPopup;
import app.player.ConvertTest;

/**
 * The rules ConvertThread rests on: rate and channel conversion, cancel and the error popups.
 */
@RunWith(RobolectricTestRunner.class)
public class ConvertThreadTest {
	File dir;
	/**
	 * Set only by the task's onCancel; cancelStopsTheConversion expects it to be true, and
	 * errorsShowInAPopup expects it to stay false.
	 */
	boolean finished;
	Thread thread;
	CancelTask dialog;

	@Before
	public void start() {
		TestApp.start();
		dir = RuntimeEnvironment.getApplication().getFilesDir();
	}

	File wav(String name, int rate, int channels, int frames) throws Exception {
		return ConvertTest.writeWav(new File(dir, name), rate, channels, frames);
	}

	/**
	 * Shows the dialog before starting the thread. progressUpdater is bound to the task's
	 * updateProgress, which writes the percentage that the cancel test reads from the dialog's
	 * message.
	 */
	void convert(File in, String out, long rate, int channels, int bits, int kbps) {
		ConvertTask task = new ConvertTask() {
			@Override
			public void onCancel() {
				finished = true;
			}
		};
		task.inputFile = in;
		task.outputFile = new File(dir, out);
		task.tempFile = dir;
		task.sampleRate = rate;
		task.channels = channels;
		task.bitsPerSample = bits;
		task.bitrate = kbps;
		// Kept in fields so that outcome waits on the latest thread and checks the latest dialog.
		task.thread = thread = new ConvertThread(task);
		task.dialog = dialog = new CancelTask(task, R.string.title_converting);
		task.progressUpdater = task::updateProgress;
		task.dialog.show();
		task.thread.start();
	}

	/** Waits for the last conversion to end and returns the message it shows. */
	String outcome() {
		// Waits on the thread rather than on a popup, then idles once more so that the UI work
		// posted at the thread's end runs before the overlays are read.
		TestApp.waitFor(() -> !thread.isAlive());
		TestApp.idle();
		// The cancel dialog must be gone whether the conversion finished, stopped or failed,
		// leaving the message popup on top.
		assertFalse(HostActivity.overlays.contains(dialog));
		return ((TextView) HostActivity.overlays.lastElement().findViewById(R.id.appbase_tv_message)).getText().toString();
	}

	static void encoder(CodecConfig.Codec codec) {
		// Input and output buffers of 4096 bytes each; the codec's behaviour is chosen per test.
		ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, new CodecConfig(4096, 4096, codec));
	}

	/**
	 * Reads one little-endian 16-bit sample at a byte offset of the raw file.
	 */
	static short sample(byte[] pcm, int offset) {
		return ByteBuffer.wrap(pcm, offset, 2).order(ByteOrder.LITTLE_ENDIAN).getShort();
	}

	@Test
	public void wavOutputTakesTheNearestEarlierFrameAtTheTargetDepth() throws Exception {
		convert(wav("in.wav", 48000, 2, 1024), "out.wav", 44100, 2, 24, 0);
		assertEquals("Conversion done.", outcome());

		byte[] out = Files.readAllBytes(new File(dir, "out.wav").toPath());
		ByteBuffer h = ByteBuffer.wrap(out).order(ByteOrder.LITTLE_ENDIAN);
		// In the 44-byte header, offset 22 holds the channel count, 24 the sample rate and 34 the
		// bits per sample; offset 40 holds the data size in bytes.
		assertEquals(2, h.getShort(22));
		assertEquals(44100, h.getInt(24));
		assertEquals(24, h.getShort(34));
		// 1024 frames at 48000 Hz make 940 at 44100 Hz
		assertEquals(940 * 2 * 3, h.getInt(40));
		for(int k = 0; k < 940; k++) {
			// Output frame k takes input frame k*48000/44100, rounded down, with no interpolation:
			// k = 11 reads frame 11, and k = 12 reads 576000/44100 = 13, skipping input frame 12.
			int src = k * 48000 / 44100;
			// Assembles the signed 24-bit sample, whose top byte is sign-extended by the shift of
			// 16, then shifts it right by 8. The check therefore expects the 16-bit input scaled
			// by 256, within 1.
			int l = (out[44 + k * 6] & 0xFF | (out[45 + k * 6] & 0xFF) << 8 | out[46 + k * 6] << 16) >> 8;
			int r = (out[47 + k * 6] & 0xFF | (out[48 + k * 6] & 0xFF) << 8 | out[49 + k * 6] << 16) >> 8;
			assertEquals("frame " + k, left(src), l, 1);
			assertEquals("frame " + k, right(src), r, 1);
		}
	}

	@Test
	public void m4aOutputKeepsLeftAndRightInEveryBuffer() throws Exception {
		encoder((in, out) -> out.put(in));
		// Raising 44100 Hz to 48000 Hz sends more than 5000 stereo frames, of 4 bytes each, to the
		// encoder.
		convert(wav("in.wav", 44100, 2, 5000), "out.m4a", 48000, 2, 16, 128);
		assertEquals("Conversion done.", outcome());

		// the shadow muxer writes the encoder's output, here the PCM it was given
		byte[] pcm = Files.readAllBytes(new File(dir, "out.m4a").toPath());
		assertTrue(pcm.length > 5000 * 4);
		// Every 4-byte frame must hold a positive left sample followed by a negative right one, as
		// writeWav made them. A frame split across buffers, or channels swapped, would flip a
		// sign.
		for(int i = 0; i + 4 <= pcm.length; i += 4) {
			assertTrue("left at " + i, sample(pcm, i) > 0);
			assertTrue("right at " + i, sample(pcm, i + 2) < 0);
		}
	}

	@Test
	public void m4aFromAHighRateReadsWhatFitsTheResampler() throws Exception {
		encoder((in, out) -> out.put(in));
		// 0.1 s at 192000 Hz stereo; a 4096-byte buffer at 8000 Hz mono asks for 98304 samples
		convert(wav("in.wav", 192000, 2, 19200), "out.m4a", 8000, 1, 16, 64);
		assertEquals("Conversion done.", outcome());

		byte[] pcm = Files.readAllBytes(new File(dir, "out.m4a").toPath());
		// 192000 / 8000 = 24, so 19200 frames become 800 mono frames of 2 bytes each.
		assertEquals(800 * 2, pcm.length);
		// Output frame k takes input frame 24k and averages its two channels; every 7th frame is
		// checked.
		for(int k = 0; k < 800; k += 7)
			assertEquals("frame " + k, (left(k * 24) + right(k * 24)) / 2, sample(pcm, k * 2), 1);
	}

	@Test
	public void cancelStopsTheConversion() throws Exception {
		// second opens once the encoder holds its second buffer. resume releases the encoder after
		// the cancel click, so the cancel arrives while the conversion is under way.
		CountDownLatch second = new CountDownLatch(1), resume = new CountDownLatch(1);
		int[] buffers = {0};
		encoder((in, out) -> {
			out.put(in);
			if(++buffers[0] != 2) return;
			second.countDown();
			try { resume.await(10, TimeUnit.SECONDS); } catch(InterruptedException ignored) {}
		});
		// 1 s of mono; each 4096-byte buffer holds 2048 frames, so the second starts at 9.3%
		convert(wav("in.wav", 22050, 1, 22050), "out.m4a", 22050, 1, 16, 128);
		assertTrue(second.await(10, TimeUnit.SECONDS));
		TestApp.idle();
		// 2048 / 22050 = 0.0929, shown rounded to one decimal.
		assertEquals("9.3%", dialog.messageView.getText().toString());
		dialog.findViewById(R.id.appbase_btn_cancel).performClick();
		resume.countDown();

		assertEquals("Conversion stopped.", outcome());
		// At most three 4096-byte buffers reach the file, so writing stopped soon after the
		// cancel.
		assertTrue(new File(dir, "out.m4a").length() <= 3 * 4096);
		// Closes the stopped message; finished is checked only after this.
		HostActivity.overlays.lastElement().findViewById(R.id.appbase_btn_cancel).performClick();
		TestApp.idle();
		assertTrue(finished);
	}

	@Test
	public void errorsShowInAPopup() throws Exception {
		File in = wav("in.wav", 22050, 1, 1000);
		// a read-only input is still read; only the output's folder must be writable
		assertTrue(in.setWritable(false));
		// An input file that does not exist.
		convert(new File(dir, "gone.wav"), "a.wav", 22050, 1, 16, 0);
		assertEquals("Cannot read the input file.", outcome());
		// An output inside a folder that does not exist.
		convert(in, "missing/a.wav", 22050, 1, 16, 0);
		assertEquals("Cannot write the output file.", outcome());
		// A .wav name whose content is text, so the extension alone does not make a file readable.
		File notWav = new File(dir, "text.wav");
		Files.write(notWav.toPath(), "not a wav file at all, just some text".getBytes());
		convert(notWav, "b.wav", 22050, 1, 16, 0);
		assertEquals("Unsupported input file format.", outcome());
		// An output extension that leads to the unsupported-format message.
		convert(in, "c.mp3", 22050, 1, 16, 0);
		assertEquals("Unsupported output file format.", outcome());
		// An encoder that throws when configured produces the general failure message, shown in an
		// ErrorPopup.
		encoder(new CodecConfig.Codec() {
			@Override
			public void process(ByteBuffer in, ByteBuffer out) {
			}

			@Override
			public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
				throw new IllegalStateException("rejected");
			}
		});
		convert(in, "d.m4a", 22050, 1, 16, 0);
		assertEquals("Conversion failed.", outcome());
		assertTrue(HostActivity.overlays.lastElement() instanceof ErrorPopup);
		// None of these failures ran onCancel.
		assertFalse(finished);
	}
}
