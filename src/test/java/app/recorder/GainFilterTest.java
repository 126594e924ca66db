/*
 * Checks automatic gain by feeding fixed-level square waves one frame at a time into GainFilter's
 * sink and collecting each frame its downstream listener receives.
 */
package app.recorder;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.AppConfig;
import app.TestApp;
import app.audio.capture.CaptureListener;
import app.player.RecorderSettings;
import app.player.SettingsStore;

@RunWith(RobolectricTestRunner.class)
public class GainFilterTest {
	/** Runs 1000 mono frames of a square wave through automatic gain; returns what comes out. */
	static float[] agc(float amplitude, int gainMaxDb) {
		SettingsStore settings = (SettingsStore) AppConfig.getInstance();
		RecorderSettings audio = settings.audioSettings;
		audio.agc = true;
		audio.sampleRate = 8000;
		audio.chFormatSystemName = "CHANNEL_IN_MONO";
		audio.agcStep = 0;
		audio.amplAvgFactor = 0;
		audio.gainMaxDb = gainMaxDb;
		GainFilter filter = new GainFilter(settings);
		float[] out = new float[1000];
		int[] n = {0};
		filter.downstream = new CaptureListener() {
			// Each call records the single sample of a one-frame buffer, in arrival order.
			public void onBufferFull(float[] data) { out[n[0]++] = data[0]; }
			public void onReadComplete() {}
			public void onCaptureStopped() {}
		};
		// 1000 one-sample buffers alternate between plus and minus the amplitude, followed by the
		// stop call.
		for (int i = 0; i < 1000; i++) filter.sink.onBufferFull(new float[] {i % 2 == 0 ? amplitude : -amplitude});
		filter.sink.onCaptureStopped();
		assertEquals(1000, n[0]);
		return out;
	}

	@Test
	public void automaticGainLeadsToNearFullScaleWithinItsLimit() {
		TestApp.start();
		float[] quiet = agc(0.01f, 40);
		float[] capped = agc(0.001f, 20);
		float[] loud = agc(0.99f, 40);
		// 0.01 needs ×90 (about 39.1 dB) to reach 0.9, which is within 40 dB; 0.001 is held at the
		// 20 dB (×10) limit, giving 0.01; 0.99 is brought down to 0.9, all from the first frame
		// on.
		for (int i = 0; i < 1000; i++) {
			float sign = i % 2 == 0 ? 1 : -1;
			assertEquals("quiet " + i, 0.9f * sign, quiet[i], 0.001f);
			assertEquals("capped " + i, 0.01f * sign, capped[i], 0.0001f);
			assertEquals("loud " + i, 0.9f * sign, loud[i], 0.001f);
		}
	}
}
