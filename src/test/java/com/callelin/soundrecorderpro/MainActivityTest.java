/*
 * Starts the app and checks the main screen's title and record button, then its menu: two options,
 * the first labelled Settings, and the second opening the about view.
 */
package com.callelin.soundrecorderpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.TestApp;
import app.activity.HostActivity;
import app.player.AboutView;
import app.player.MainScreen;
import app.player.RecorderSettingsView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void startShowsMainScreenAndItsMenu() {
		TestApp.start();
		assertTrue(HostActivity.currentView instanceof MainScreen);
		MainScreen screen = (MainScreen) HostActivity.currentView;
		assertEquals("Recorder", ((TextView) screen.findViewById(R.id.appbase_tv_title)).getText().toString());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_record).getVisibility());

		screen.findViewById(R.id.appbase_iv_menu).performClick();
		// The options are read after the menu icon click; each row holds a text and an option
		// button.
		LinearLayout menu = screen.findViewById(R.id.appbase_ll_menu_options);
		assertEquals(2, menu.getChildCount());
		assertEquals("Settings", ((TextView) menu.getChildAt(0).findViewById(R.id.appbase_tv_text)).getText().toString());
		menu.getChildAt(1).findViewById(R.id.appbase_btn_option).performClick();
		assertTrue(HostActivity.currentView instanceof AboutView);
	}
}
