package app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.callelin.soundrecorderpro.MainActivity;
import com.callelin.soundrecorderpro.PlayerService;
import com.callelin.soundrecorderpro.R;
import com.callelin.soundrecorderpro.RecorderService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.activity.ActivityResults;
import app.activity.HostActivity;
import app.activity.PermissionHelper;
import app.overlay.BasePopup;
import app.player.DoNotDisturb;
import app.player.FileRegistry;
import app.player.RecordingsActivity;
import app.recorder.RecorderController;
import app.recorder.SampleRateStore;
import app.settings.theme.BaseView;

/**
 * Starts the app as a user does, with the static state of a new process: Robolectric keeps the
 * app's statics from one test to the next.
 */
public class TestApp {
	public static ServiceController<PlayerService> playerService;

	public static ActivityController<MainActivity> start() {
		AppConfig.instance = null;
		HostActivity.currentView = null;
		HostActivity.overlays.clear();
		RecorderController.instance = null;
		RecordingsActivity.selection.files.clear();
		FileRegistry.files.clear();
		SampleRateStore.rates = null;
		DoNotDisturb.initialized = DoNotDisturb.filterChanged = DoNotDisturb.active = false;
		PlayerService.instance = null;
		PlayerService.pendingTasks.clear();
		RecorderService.pendingTasks.clear();
		ActivityResults.pendingCodes.clear();
		ActivityResults.pendingResults.clear();
		PermissionHelper.pendingCodes.clear();
		PermissionHelper.grantedCallbacks.clear();
		PermissionHelper.deniedCallbacks.clear();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		return controller;
	}

	/**
	 * Answers the open permission request through the system's dialog result, which lets the
	 * activity ask again.
	 */
	public static void answerPermission(String permission, int result) {
		Activity activity = BaseView.getActivity();
		Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[] {permission})
				.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {result});
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, answer);
		idle();
	}

	/**
	 * Opens the recordings list from the main screen, as a user does, and runs the player service
	 * that the click starts; a second open keeps that service.
	 */
	public static RecordingsActivity openRecordings() {
		HostActivity.currentView.findViewById(R.id.btn_recordings).performClick();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(PlayerService.class.getName(), started.getComponent().getClassName());
		if (playerService == null) playerService = Robolectric.buildService(PlayerService.class, started).create().startCommand(0, 0);
		waitFor(() -> HostActivity.currentView instanceof RecordingsActivity);
		return (RecordingsActivity) HostActivity.currentView;
	}

	/**
	 * Destroys the player service that openRecordings ran; each test class calls it after a test.
	 */
	public static void stopPlayerService() {
		if (playerService != null) playerService.destroy();
		playerService = null;
	}

	/**
	 * Opens the drop-down and picks the option with that label, as a user does.
	 */
	public static void choose(View dropDown, String label) {
		dropDown.findViewById(ViewIds.appbase_et_drop_down).performClick();
		idle();
		BasePopup popup = HostActivity.overlays.lastElement();
		RadioGroup group = (RadioGroup) ((LinearLayout) popup.findViewById(ViewIds.appbase_ll_options)).getChildAt(0);
		for (int i = 0; i < group.getChildCount(); i++) {
			RadioButton button = (RadioButton) group.getChildAt(i);
			if (button.getText().toString().equals(label)) button.performClick();
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Runs the main looper until the condition holds, for at most 10 seconds.
	 */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			idle();
			if (condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * Writes a 16-bit PCM WAV file holding the interleaved samples.
	 */
	public static File wav(File file, int rate, int channels, short[] samples) throws IOException {
		ByteBuffer b = ByteBuffer.allocate(44 + samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes()).putInt(36 + samples.length * 2).put("WAVEfmt ".getBytes()).putInt(16)
				.putShort((short) 1).putShort((short) channels).putInt(rate).putInt(rate * channels * 2)
				.putShort((short) (channels * 2)).putShort((short) 16).put("data".getBytes()).putInt(samples.length * 2);
		for (short sample : samples) b.putShort(sample);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(b.array());
		}
		return file;
	}
}
