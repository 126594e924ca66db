package com.callelin.soundrecorderpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.activity.HostActivity;
import app.player.MainScreen;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void startShowsMainScreen() {
		Robolectric.buildActivity(MainActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(HostActivity.currentView instanceof MainScreen);
		TextView title = HostActivity.currentView.findViewById(R.id.appbase_tv_title);
		assertEquals("Recorder", title.getText().toString());
	}
}
