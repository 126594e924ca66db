/*
 * Screen that lists recordings from a browsable folder, lets the user select entries, and plays
 * the chosen file through the controller obtained from PlayerService. The selection is a static
 * list, so it is kept across instances. Its contents decide which actions show, whether a click
 * plays or toggles, and what back does. Each state change is followed by some mix of
 * refreshActions, refreshFileList and refreshPlayer, which rebuild the action bar, the rows and a
 * fresh set of player controls from current state. Actions open dialogs for rename, delete, share
 * and conversion, or pick a folder and hand a move to a background thread.
 */
package app.player;

import app.documentfile.AppUtils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import app.ExtensionFilter;
import app.FileFilter;
import app.AppConfig;
import app.FormatUtils;
import app.StringIds;
import app.activity.ActivityResultHolder;
import app.activity.ActivityResults;
import app.audio.playback.AudioPlayer;
import app.audio.playback.PlayerControls;
import app.audio.playback.SeekBarListener;
import app.audio.playback.SeekHost;
import app.convert.CancelTask;
import app.convert.ConvertThread;
import app.files.FileQueue;
import app.overlay.BasePopup;
import app.overlay.InputPopup;
import app.settings.theme.BaseView;
import app.settings.theme.OptionsMenuView;
import app.ui.util.OutputNameWatcher;
import app.ui.util.ThemeUtils;

import com.callelin.soundrecorderpro.PlayerService;
import com.callelin.soundrecorderpro.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("ViewConstructor")
public class RecordingsActivity extends OptionsMenuView
{
	/**
	 * Obtained from PlayerService; dismissParent releases it and stops that service.
	 */
	public final PlayerController PLAYER = PlayerService.getPlayer();
	public final SettingsStore SETTINGS = (SettingsStore) AppConfig.getInstance();

	/**
	 * Applied to every FileQueue this screen receives or creates.
	 */
	public static final FileFilter audioExtensions = new ExtensionFilter(new String[]{"wav", "m4a"});

	/**
	 * Static, so the selection is shared by every instance and kept between openings of the
	 * screen.
	 */
	public static final FileList selection = new FileList();

	/**
	 * Starts as the saved sink and is replaced by a new queue when a folder row is clicked outside
	 * selection mode.
	 */
	public FileQueue fileBrowser;

	public final OnFileSelectedListener onFileClick;
	public final OnFileSelectedListener onFileLongClick;

	public RecordingsActivity()
	{
		super();

		findViewById(R.id.appbase_iv_menu).setVisibility(View.INVISIBLE);

		final LinearLayout content = findViewById(R.id.appbase_ll_content);
		inflate(getActivity(), R.layout.cv_player, content);

		// Stored once so every row listener built in refreshFileList routes to the same handlers.
		onFileClick = this::onFileClick;
		onFileLongClick = this::onFileLongClick;

		fileBrowser = SETTINGS.saveSettings.fileSink;
		fileBrowser.setFilter(audioExtensions);

		File currentFile = fileBrowser.findFirstFile(null);

		// Only an existing regular file of at least 44 bytes is loaded at start; otherwise the
		// player is given null and holds nothing.
		if(currentFile == null || !currentFile.exists() || !currentFile.isFile() || currentFile.length() < 44)
			currentFile = null;

		PLAYER.playFile(currentFile);

		refreshActions();
		refreshFileList();
		refreshPlayer();
	}

	/**
	 * Rebuilds the action bar from the selection. The bar is hidden when the selection is empty,
	 * rename and convert appear only for exactly one entry, and share is hidden when any entry is
	 * a folder. The click handler is reattached on every call.
	 */
	public final void refreshActions()
	{
		setTitle(R.string.title_recordings);

		final LinearLayout layActions = findViewById(R.id.ll_file_actions);

		final ImageButton btnRename = findViewById(R.id.btn_rename);
		final ImageButton btnShare = findViewById(R.id.btn_share);
		final ImageButton btnConvert = findViewById(R.id.btn_convert);

		if(selection.isEmpty())
		{
			layActions.setVisibility(View.GONE);
		}
		else
		{
			if(selection.hasSingleFile())
			{
				btnRename.setVisibility(View.VISIBLE);
				btnConvert.setVisibility(View.VISIBLE);
			}
			else
			{
				btnRename.setVisibility(View.GONE);
				btnConvert.setVisibility(View.GONE);
			}

			layActions.setVisibility(View.VISIBLE);
		}

		if(layActions.getVisibility() == View.VISIBLE)
		{
			// check if the selection includes any folders
			boolean anyFolders = false;
			for(File f : selection.files)
			{
				if(f.isDirectory())
				{
					anyFolders = true;
					break;
				}
			}

			btnShare.setVisibility(anyFolders ? View.GONE : View.VISIBLE);

			// One listener serves every button in the bar and dispatches on view id; each branch
			// rechecks the selection, which can change after the bar is drawn.
			AppUtils.setClickListenerRecursive(layActions, view ->
			{
				int id = view.getId();

				if(id == R.id.btn_rename && selection.hasSingleFile()) {

					File file = selection.getFile(0);

					InputPopup dlg = new RenameDialog(this,
							getString(R.string.title_rename), null,
							file.getName(), file);

					dlg.show();

					final EditText etText = dlg.getEtInput();

					// The selection is set 100 ms after the popup is shown. A folder gets its
					// whole name selected; a file gets all but its last four characters.
					etText.postDelayed(() -> {
						int end = file.isDirectory() ? etText.getText().length()
								: etText.getText().length() - 4; // 4 = length of the extension, e.g. ".wav"
						etText.setSelection(0, end);
					}, 100);
				}

				if(id == R.id.btn_delete && !selection.isEmpty())
				{
					String q = getString(R.string.delete_x);
					String name = selection.hasSingleFile() ? selection.getFile(0).getName()
							: FormatUtils.formatItemCount(selection.size());
					// The string's [x] placeholder becomes either the single file's name or a
					// formatted item count.
					q = q.replace("[x]", name);
					DeleteDialog dlg = new DeleteDialog(this, getString(R.string.title_delete), q);
					dlg.show();
				}

				if(id == R.id.btn_share && !selection.isEmpty())
				{
					Activity ctx = getActivity();
					// Files are shared as content URIs from the app's FileProvider, whose
					// authority is the package name plus ".provider".
					String authority = ctx.getPackageName() + ".provider";

					if(selection.hasSingleFile())
					{
						Uri uri = Uri.fromFile(selection.getFile(0));

						if(uri != null)
						{
							File file = new File(uri.getPath());

							uri = FileProvider.getUriForFile(ctx, authority, file);
							String chooserTitle = getString(R.string.share_audio_file);

							if(uri != null)
							{
								ArrayList<Uri> uris = new ArrayList<>();
								uris.add(uri);

								AppUtils.shareFiles(uris, chooserTitle, "audio/*", null);
							}
						}
					}
					else
					{
						ArrayList<Uri> uris = new ArrayList<>();
						for(int i = 0, d = selection.size(); i < d; i ++)
						{
							Uri uri = Uri.fromFile(selection.getFile(i));

							if(uri != null)
							{
								File file = new File(uri.getPath());
								uri = FileProvider.getUriForFile(ctx, authority, file);
								uris.add(uri);
							}
						}

						String chooserTitle = getString(R.string.share_audio_files);

						AppUtils.shareFiles(uris, chooserTitle, "audio/*", null);

					}
				}

				if(id == R.id.btn_convert && !selection.isEmpty())
				{
					ConvertDialog dlg = new ConvertDialog(this);

					// The dialog is seeded from the last selected file, which is the only one
					// while the convert button is visible.
					File source = selection.findLastFile();

					dlg.inputFile = source;

					AudioFileInfo info = FileRegistry.forFile(source);

					dlg.numChannels = info.channelCount;
					dlg.bitsPerSample = info.bitDepth;
					// Bitrate is divided by 1024, so 131072 gives 128; any bitrate below 1024
					// gives zero, which falls back to 128.
					dlg.kbps = info.bitrate / 1024;

					if(dlg.kbps == 0) dlg.kbps = 128;

					dlg.baseName = AppUtils.removeExtension(source.getName());

					// M4A is the starting format, so the sample rate snaps to that format's
					// nearest rate and the M4A branch below is the one taken.
					dlg.format = "M4A";
					dlg.sampleRate = dlg.nearestSampleRate(info.sampleRate, dlg.format);

					dlg.inflater.inflate(R.layout.convert_options, dlg.contentLayout);
					// output file name
					final EditText etOutputFile = dlg.findViewById(R.id.et_output_file_name);

					// The output name field is prefilled from the setting's converter base name
					// when one is set, and later edits go through OutputNameWatcher.
					OutputNameSetting outputNameSetting = new OutputNameSetting(dlg);
					String baseName = outputNameSetting.converter.baseName;
					if(baseName != null) etOutputFile.setText(baseName);
					outputNameSetting.converter.baseName = baseName;
					etOutputFile.addTextChangedListener(new OutputNameWatcher(outputNameSetting));

					// output file format
					String[] fileExtensions = {"WAV", "M4A"};

					// Each drop-down gets its values, display labels and a setting object bound to
					// this dialog.
					AppUtils.bindDropDown(dlg.findViewById(R.id.ddl_file_format),
							BasePopup.getString(R.string.title_output_file_format), fileExtensions, fileExtensions,
							new OutputFormatSetting(dlg));

					// channels
					String[] channels = {"1", "2"};
					String[] channelNames =
							{
									BasePopup.getString(R.string.mono),
									BasePopup.getString(R.string.stereo)
					};

					AppUtils.bindDropDown(dlg.findViewById(R.id.ddl_ch_format), BasePopup.getString(R.string.channels),
							channels, channelNames, new ChannelsSetting(dlg));

					// sample rate
					if(dlg.format.equals("WAV"))
					{
						dlg.showSampleRateDropdown(ConvertActivity.wavSampleRates);
					}
					else if(dlg.format.equals("M4A"))
					{
						dlg.showSampleRateDropdown(ConvertActivity.m4aSampleRates);
					}

					dlg.updateFieldVisibility();

					// bit depth
					String[] bitDepths = {"8", "16", "24", "32"};

					AppUtils.bindDropDown(dlg.findViewById(R.id.ddl_bits_per_sample),
							BasePopup.getString(R.string.title_bits_per_sample), bitDepths,
							bitDepths, new BitsPerSampleSetting(dlg));

					// bit rate
					String[] bitRates = {"8", "16", "32", "48", "64",
							"96", "128", "192", "256", "320"};

					AppUtils.bindDropDown(dlg.findViewById(R.id.ddl_bit_rate),
							BasePopup.getString(R.string.title_bit_rate), bitRates,
							bitRates, new BitrateSetting(dlg));

					// Converted output goes into the root of the current file browser.
					dlg.outputDir = fileBrowser.getRootDir();
					dlg.show();
				}

				if(id == R.id.btn_move_to && !selection.isEmpty())
				{
					final MoveTask moveTask = new MoveTask();

					// The selection is copied into an array, so the move and the later list
					// cleanup both use the files chosen now.
					moveTask.files = selection.files.toArray(new File[0]);

					Intent i;
					i = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
					// The picker asks for read and write grants on the chosen tree. It starts at
					// the URI stored under fileChooserCopyToMoveTo when one is returned.
					i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					i.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

					String suggestedUri = SettingsStore.readContentUri("fileChooserCopyToMoveTo");

					if(suggestedUri != null)
					{
						Uri suggestedUriParsed = Uri.parse(suggestedUri);
						i.putExtra(DocumentsContract.EXTRA_INITIAL_URI, suggestedUriParsed);
					}

					i = Intent.createChooser(i, getString(R.string.select_folder));

					final ActivityResultHolder r = new ActivityResultHolder();

					r.onResult = () ->
					{
						// This screen is shown again first. A plain result carries the folder in
						// getData, a clip-data result uses its first item, and an empty clip
						// leaves the destination null.
						show();

						Intent intent = r.intent;

						ClipData data = intent.getClipData();
						if(data == null) moveTask.destUri = intent.getData();
						else
						{
							if(data.getItemCount() == 0) moveTask.destUri = null;
							else moveTask.destUri = data.getItemAt(0).getUri();
						}

						// onDone runs on the move thread, so the list cleanup is posted to the UI
						// thread; the player is released because the loaded file may have been
						// among those moved.
						Runnable onDone = () ->
						{
							Runnable updateUi=() ->
							{
								// remove the moved files from the list
								for(File f : moveTask.files)
								{
									fileBrowser.remove(f);
								}
								selection.files.removeAllElements();

								refreshActions();
								refreshFileList();

								PLAYER.release();
								refreshPlayer();
							};

							BaseView.activity.runOnUiThread(updateUi);
						};

						// Counters are reset and the progress dialog is shown before the thread
						// starts, so the first update already has a total.
						moveTask.total = moveTask.files.length;
						moveTask.moved = 0;
						moveTask.dialog.show();
						moveTask.updateProgress();

						new MoveFilesThread(moveTask, onDone).start();

					};

					// expect result
					ActivityResults.startForResult(getActivity(), i, r);
				}
			});
		}
	}

	/**
	 * Rebuilds every row from scratch from the browser's file list. A row is highlighted when it
	 * is selected or, with nothing selected, when it is the file loaded in the player. Each row
	 * shows name, duration, size and a detail line built from the file's audio info.
	 */
	@SuppressLint("InflateParams")
	public final void refreshFileList()
	{
		final LinearLayout llFileList = findViewById(R.id.ll_file_list);
		llFileList.removeAllViews();

		List<File> files = fileBrowser.getFiles();

		final int bgHighlight = ThemeUtils.resolveColorAttr(getActivity(), android.R.attr.textColorHighlight);

		for(File file : files)
		{
			final LinearLayout fileRow = (LinearLayout) LinearLayout.inflate(getActivity(), R.layout.row_player_file, null);

			final TextView tvFileName = fileRow.findViewById(R.id.tv_file_name);
			final TextView tvDuration = fileRow.findViewById(R.id.tv_duration);
			final TextView tvFileSize = fileRow.findViewById(R.id.tv_file_size);
			final TextView tvAudioDetails = fileRow.findViewById(R.id.tv_audio_details);

			final ImageView ivIcon = fileRow.findViewById(R.id.iv_icon);

			tvFileName.setText(file.getName());

			AudioFileInfo info = FileRegistry.forFile(file);

			if(file.isDirectory())
			{
				ivIcon.setImageResource(R.drawable.ic_file_type_folder_3);

				tvDuration.setText("");
				tvFileSize.setText("");
			}
			else
			{
				if(selection.isEmpty()
					&& Uri.fromFile(file).equals(PLAYER.getCurrentUri()))
				{
					fileRow.setBackgroundColor(bgHighlight);
				}

				// Duration is stored in microseconds and passed on divided by 1000, so 90,000,000
				// becomes 90,000.
				tvDuration.setText(FormatUtils.formatShortTime(info.durationMicros / 1000));

				// Units step at 1024. For example, 1536 bytes shows as 1536 / 1024 = 1.5 kilobytes
				// through decimalFormat, 1023 shows as plain bytes, and megabytes go through
				// FormatUtils.formatMegabytes.
				long fs = info.fileSize;
				String size;

				// display using units small enough but not too small
				if(fs >= 1024 * 1024 * 1024)
				{
					size = FormatUtils.decimalFormat.format(fs / (1024d * 1024d * 1024d)) + " " + getString(StringIds.unit_gigabytes);
				}
				else if(fs >= 1024 * 1024)
				{
					size = FormatUtils.formatMegabytes(fs);
				}
				else if(fs >= 1024)
				{
					size = FormatUtils.decimalFormat.format(fs / 1024d) + " " + getString(StringIds.unit_kilobytes);
				}
				else
				{
					size = fs + " " + getString(StringIds.unit_bytes);
				}

				tvFileSize.setText(size);
			}

			if(selection.files.contains(file))
			{
				fileRow.setBackgroundColor(bgHighlight);
			}

			String msg;

			// Folders show an entry count. Files show stereo only for exactly 2 channels and mono
			// otherwise, then bit depth for WAV or kilobits per second for M4A and MP3 when the
			// bitrate is known. The sample rate follows in kHz, so 44100 becomes 44.1 before
			// formatting.
			if(info.isDirectory)
			{
				msg = info.entryCount + " " + getString(FormatUtils.getItemsUnit(info.entryCount));
			}
			else
			{
				msg = getString(info.channelCount == 2 ? R.string.stereo : R.string.mono) + " ";

				switch(info.format)
				{
					case "WAV":
						msg += info.bitDepth + "-" + getString(R.string.unit_bit) + " ";
					break;

					case "M4A":
					case "MP3":
						if(info.bitrate > 0) msg += (info.bitrate / 1024) + " " + getString(R.string.unit_kilobits_per_second) + " ";
					break;
				}

				msg += AudioFileInfo.DECIMAL_FORMAT.format(info.sampleRate / 1000f) + " " + getString(R.string.unit_kilohertz);
			}

			tvAudioDetails.setText(msg);

			// Rows call through the stored handler fields rather than the methods directly.
			fileRow.setOnClickListener(v -> onFileClick.onFileSelected(file));
			fileRow.setOnLongClickListener(v ->
			{
				onFileLongClick.onFileSelected(file);
				return true;
			});

			llFileList.addView(fileRow);
		}
	}

	/**
	 * Creates a fresh set of in-screen controls bound to the layout's views and makes it the
	 * controller's target for progress updates. With no player loaded it shows zero and the play
	 * icon. Otherwise it shows the source's duration and position, with the pause icon only while
	 * the player is neither paused nor ended. The seek bar and buttons are then wired to a
	 * SeekHandler on the same controller.
	 */
	public final void refreshPlayer()
	{
		final PlayerControls playerControls =
		new PlayerControls(getActivity(), R.drawable.ic_media_play_2, R.drawable.ic_media_pause_2,
						   findViewById(R.id.sb_play_progress), findViewById(R.id.tv_play_progress),
						   findViewById(R.id.btn_skip_prev),
						   findViewById(R.id.btn_rewind_60), findViewById(R.id.btn_rewind_10),
						   findViewById(R.id.btn_rewind_1), findViewById(R.id.btn_rewind_100m),
						   findViewById(R.id.btn_play_pause),
						   findViewById(R.id.btn_forward_100m), findViewById(R.id.btn_forward_1),
						   findViewById(R.id.btn_forward_10), findViewById(R.id.btn_forward_60),
						   findViewById(R.id.btn_skip_next))
		{
			@Override
			public void release()
			{
				// nothing to release for the in-screen controls
			}
		};

		playerControls.setControlsVisible(false);

		PLAYER.controls = playerControls;

		final AudioPlayer playback = PLAYER.playback;

		if(playback == null)
		{
			playerControls.setDuration(0);
			playerControls.setPosition(0);
			playerControls.showPlayIcon();
		}
		else
		{
			playerControls.setDuration(playback.source.getDurationUs());
			playerControls.setPosition(playback.source.getPositionMicros());

			if(!playback.paused && !playback.ended) playerControls.showPauseIcon();
			else playerControls.showPlayIcon();
		}

		final SeekHost seekHost = new SeekHandler(PLAYER, playerControls);

		playerControls.seekBar.setOnSeekBarChangeListener(new SeekBarListener(playerControls, seekHost));

		final View.OnClickListener onButtonClick = (v) -> playerControls.onButtonClick(seekHost, v);

		final View[] buttons =
				{
						playerControls.panel,
						playerControls.rewind60Button, playerControls.rewind10Button,
						playerControls.rewind1Button, playerControls.rewind100msButton,
						playerControls.playButton,
						playerControls.forward100msButton, playerControls.forward1Button,
						playerControls.forward10Button, playerControls.forward60Button,
						playerControls.stopButton
				};

		for(int i = 0; i < buttons.length; i ++)
		{
			// Buttons the controls object does not provide are null and get no listener.
			if(buttons[i] != null) buttons[i].setOnClickListener(onButtonClick);
		}
	}

	/**
	 * With a selection active, a click toggles the file. Removing it loads the last file still
	 * selected; adding a folder restarts the current player; adding a different file loads it
	 * without playing. With no selection, a folder becomes the new list and the player is
	 * untouched, the file already loaded is ignored, and any other file is loaded and started.
	 */
	public final void onFileClick(File file)
	{
		if(!selection.isEmpty())
		{
			if(selection.files.contains(file))
			{
				selection.files.remove(file);

				PLAYER.playFile(selection.findLastFile());
			}
			else
			{
				selection.files.add(file);

				if(!file.isFile())
				{
					PLAYER.restart();
				}
				else if(!Uri.fromFile(file).equals(PLAYER.getCurrentUri()))
				{
					PLAYER.playFile(file);
				}
			}
		}
		else
		{
			if(file.isDirectory())
			{
				// The new queue gets the same audio filter as the initial one.
				fileBrowser = new FileQueue(file, true, false);
				fileBrowser.setFilter(audioExtensions);

				refreshActions();
				refreshFileList();
				return;
			}

			if(Uri.fromFile(file).equals(PLAYER.getCurrentUri())) return;

			PLAYER.playFile(file);
			refreshFileList();
			refreshPlayer();

			// Playback starts only after refreshPlayer has attached the new controls, so the
			// progress listener finds them.
			PLAYER.startPlayback();
			return;
		}

		refreshActions();
		refreshFileList();
		refreshPlayer();
	}

	/**
	 * Toggles the file in the static selection, which also enters or leaves selection mode. The
	 * player follows the same rules as a click during selection, and all three views are rebuilt.
	 */
	public final void onFileLongClick(File file)
	{
		if(selection.files.contains(file))
		{
			selection.files.remove(file);

			// The player switches to the last file still selected.
			PLAYER.playFile(selection.findLastFile());
		}
		else
		{
			selection.files.add(file);

			if(!file.isFile())
			{
				PLAYER.restart();
			}
			else if(!Uri.fromFile(file).equals(PLAYER.getCurrentUri()))
			{
				PLAYER.playFile(file);
			}
		}

		refreshActions();
		refreshFileList();
		refreshPlayer();
	}

	/**
	 * Back first clears a non-empty selection and returns true without calling the base dismissal.
	 * Only with no selection does it release the player, stop PlayerService and defer to the base.
	 */
	@Override
	public boolean dismissParent()
	{
		if(!selection.isEmpty())
		{
			selection.files.removeAllElements();

			refreshActions();
			refreshFileList();
		}
		else
		{
			PLAYER.release();

			AppUtils.stopServiceOf(PlayerService.class);

			return super.dismissParent();
		}

		return true;
	}

	/**
	 * Builds a conversion task for the output file, with the browser's root directory as its
	 * tempFile. It attaches a ConvertThread and a cancellable progress dialog, and shows the
	 * dialog before starting the thread.
	 */
	public static void startConversion(RecordingsActivity activity, File inputFile, File outputFile,
									   long sampleRate, int channels, int bitsPerSample, int bitrate)
	{
		ConvertTask task = new ConvertTask(activity, outputFile);

		task.tempFile = activity.fileBrowser.getRootDir();
		task.inputFile = inputFile;
		task.outputFile = outputFile;
		task.sampleRate = sampleRate;
		task.channels = channels;
		task.bitsPerSample = bitsPerSample;
		task.bitrate = bitrate;

		task.thread = new ConvertThread(task);
		task.dialog = new CancelTask(task, R.string.title_converting);
		// progressUpdater points back at the task's own updateProgress.
		task.progressUpdater = task::updateProgress;

		task.dialog.show();
		task.thread.start();
	}
}
