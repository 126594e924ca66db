package app.player;

import android.Manifest;
import android.annotation.SuppressLint;
import android.widget.LinearLayout;

import app.StringIds;
import app.activity.PermissionHelper;
import app.documentfile.AppUtils;
import app.overlay.PopupOption;
import app.recorder.RecorderController;
import app.recorder.RecorderView;
import app.recorder.RecordingSession;
import app.settings.theme.OptionsMenuView;

import com.callelin.soundrecorderpro.PlayerService;
import com.callelin.soundrecorderpro.R;
import com.callelin.soundrecorderpro.RecorderService;

/**
 * The root screen: records, pauses and stops, shows the recording's progress and leads to the
 * recordings list and the help.
 */
@SuppressLint("ViewConstructor")
public class MainScreen extends OptionsMenuView
{
	public final RecorderView ui = new RecorderView(getActivity());

	public MainScreen()
	{
		setTitle(R.string.app_name);
		LinearLayout content = findViewById(R.id.appbase_ll_content);
		inflate(getActivity(), R.layout.cv_main, content);

		ui.recordButton = findViewById(R.id.btn_record);
		ui.stateView = findViewById(R.id.tv_state);
		ui.fileNameView = findViewById(R.id.tv_file_name);
		ui.durationView = findViewById(R.id.tv_duration);
		ui.sizeView = findViewById(R.id.tv_file_size);
		ui.freeSpaceView = findViewById(R.id.tv_free_space);
		LinearLayout levels = findViewById(R.id.ll_levels);
		ui.levelLeft = new LevelMeterView(getActivity());
		ui.levelRight = new LevelMeterView(getActivity());
		levels.addView(ui.levelLeft);
		levels.addView(ui.levelRight);

		ui.recordButton.setOnClickListener(v -> PermissionHelper.requestPermission(Manifest.permission.RECORD_AUDIO,
				this::onRecordClick, () -> new PermissionHelpDialog().show()));

		findViewById(R.id.btn_stop).setOnClickListener(v -> {
			RecorderController.getInstance().stopRecording();
			AppUtils.stopServiceOf(RecorderService.class);
		});

		// the list needs the player, which the service creates
		findViewById(R.id.btn_recordings).setOnClickListener(v -> {
			AppUtils.startServiceOf(PlayerService.class);
			new Thread(() -> {
				while(PlayerService.getPlayer() == null) try { Thread.sleep(10); } catch(Exception ignored) {}
				getActivity().runOnUiThread(() -> new RecordingsActivity().show());
			}).start();
		});

		findViewById(R.id.btn_help).setOnClickListener(v -> new RecordingsHelpDialog().show());

		// the settings list the sample rates that the microphone takes, which it tells only with the permission
		options.set(0, new PopupOption(0, StringIds.title_settings, () -> PermissionHelper.requestPermission(Manifest.permission.RECORD_AUDIO,
				() -> showNew(settingsCvClass), () -> new PermissionHelpDialog().show())));
	}

	/**
	 * Starts a recording on the recorder service, or pauses or resumes the one running.
	 */
	public void onRecordClick()
	{
		RecorderController controller = RecorderController.getInstance();
		RecordingSession session = controller.session;
		if(session == null)
		{
			AppUtils.startServiceOf(RecorderService.class);
			RecorderService.addTask(() -> controller.startRecording(ui));
		}
		else if(session.stopped) session.resume();
		else controller.pauseRecording();
	}
}
