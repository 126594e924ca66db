/*
 * Builds the recorder's settings screen on top of the shared theme settings view. populate
 * inflates the extra layout and binds each audio, save and option control to a binding object that
 * reads and writes the settings held by the app-wide SettingsStore. Format and channel choices
 * feed back through setupSampleRate, updateBitControls and updateChannelControls, which re-derive
 * the sample-rate list and the visible rows from the current settings. The import button copies
 * picked audio documents into the save folder on a background thread and queues the results. A
 * repeating task keeps the preview of the next file name current while the view is shown.
 */
package app.player;

import app.activity.ActivityResultHolder;
import app.activity.ActivityResults;
import app.documentfile.AppUtils;
import app.files.FileQueue;
import app.recorder.SampleRateStore;
import app.recorder.SupportedRates;
import app.settings.theme.BaseView;
import app.settings.theme.ThemeSettingsView;
import app.ui.util.RepeatingTask;
import app.ui.util.TextValueBinding;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Intent;
import android.media.AudioFormat;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.util.TextBuilder;
import app.ViewIds;
import app.AppConfig;
import com.callelin.soundrecorderpro.R;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Vector;

@SuppressLint("ViewConstructor")
public class RecorderSettingsView extends ThemeSettingsView
{
    /**
     * Set in populate; the instance methods below read audio and save settings through it, so they
     * depend on populate having run first.
     */
    public SettingsStore recordSettings;
    /**
     * Preview label for the name the next recording would get; rewritten by updateFileNameLabel.
     */
    public TextView saveFileNameView;
    /**
     * Created in populate; show schedules it and dismissParent cancels it, so the periodic refresh
     * runs only between those two calls.
     */
    public RepeatingTask refreshTimer;

    /**
     * Shared two-decimal formatter, e.g. 1.5 becomes "1.50".
     */
    public static final DecimalFormat decimalFormat = new DecimalFormat("0.00");

    @Override
    public void populate()
    {
        super.populate();

        recordSettings = (SettingsStore) AppConfig.getInstance();
        recordSettings.detectSampleRate();

        // additional settings

        View v = LinearLayout.inflate(BaseView.getActivity(), R.layout.cv_settings, null);
        // The inflated layout is attached before the lookups below, because the audio, save and
        // option sections it holds are only found by findViewById once they are in this view's
        // hierarchy.
        LinearLayout linearLayout = findViewById(ViewIds.appbase_ll_additional_settings);
        linearLayout.addView(v);

        RecorderSettings settings = recordSettings.audioSettings;

        LinearLayout settingsView = findViewById(R.id.ll_audio_settings);

        // audio format selection (WAV, M4A)
        {
            // Values and titles are the same array, so the stored format is exactly "WAV" or
            // "M4A", the strings that updateBitControls and setupSampleRate compare against.
            String[] formats = {"WAV", "M4A"};

            LinearLayout ddlLayout = settingsView.findViewById(R.id.ddl_file_format);
            AppUtils.bindDropDown(ddlLayout, BaseView.getString(R.string.title_file_format), formats, formats, new FormatChangeListener(this, settings));
        }

        // audio source selection (MIC, ...)
        {
            // Each source name is stored as given and also serves as its own display title.
            String[] sourceNames = {"UNPROCESSED", "CAMCORDER", "MIC", "DEFAULT"};

            LinearLayout ddlLayout = settingsView.findViewById(R.id.ddl_audio_source);
            AppUtils.bindDropDown(ddlLayout, BaseView.getString(R.string.audio_source), sourceNames, sourceNames, new AudioSourceOption(this, settings));
        }

        // channel selection (mono, stereo)
        boolean hasStereo, hasMono;
        {
            // The shared rate table is loaded from preferences only on first use; this must happen
            // before the setupSampleRate call below, which reads SampleRateStore.rates directly.
            if (SampleRateStore.rates == null)
                SampleRateStore.loadRates(settings.prefs, "supportedFormats");

            // A channel mode is offered only when the table lists at least one rate for it, so an
            // empty stereo list removes the stereo choice.
            hasStereo = SampleRateStore.rates.stereoRates.length > 0;
            hasMono = SampleRateStore.rates.monoRates.length > 0;

            Vector<String> values = new Vector<String>();
            Vector<String> titles = new Vector<String>();

            if (hasStereo)
            {
                values.add("CHANNEL_IN_STEREO");
                titles.add(BaseView.getString(R.string.stereo));
            }

            if (hasMono)
            {
                values.add("CHANNEL_IN_MONO");
                titles.add(BaseView.getString(R.string.mono));
            }

            // Values and titles stay index-aligned because each branch above adds to both lists.
            String[] valueArray = values.toArray(new String[0]);
            String[] titleArray = titles.toArray(new String[0]);

            LinearLayout ddlLayout = settingsView.findViewById(R.id.ddl_ch_format);
            AppUtils.bindDropDown(ddlLayout, BaseView.getString(R.string.channels), valueArray, titleArray, new FileNameOption(this, settings));
        }

        // stereo L/R swap
        {
            CheckBox cb = settingsView.findViewById(R.id.cb_swap_lr);
            // updateChannelControls hides this checkbox unless stereo is selected.
            AppUtils.bindCheckBox(cb, new BooleanOption(this, settings));
        }

        // sample rate selection
        setupSampleRate();

        // bits per sample (if applicable)
        {
            // The bit-depth strings double as titles; updateBitControls shows this row only for
            // WAV.
            String[] bitDepths = {"8", "16", "24", "32"};

            LinearLayout ddlLayout = settingsView.findViewById(R.id.ddl_bits_per_sample);
            AppUtils.bindDropDown(ddlLayout, BaseView.getString(R.string.title_bits_per_sample), bitDepths, bitDepths, new BitDepthOption(this, settings));
        }

        // bit rate (M4A)
        {
            // Offered only for M4A; updateBitControls hides this row for WAV.
            String[] AAC_RATES = {"8", "16", "32", "48", "64", "96", "128", "192", "256", "320"};

            LinearLayout ddlLayout = settingsView.findViewById(R.id.ddl_bit_rate);
            AppUtils.bindDropDown(ddlLayout, BaseView.getString(R.string.title_bit_rate), AAC_RATES, AAC_RATES, new BitrateOption(this, settings));
        }


        // auto gain

        SeekBar sb;
        // These views are looked up outside the block because the auto-gain checkbox binding below
        // needs all of them alongside the manual gain pair.
        TextView tvAGmax = settingsView.findViewById(R.id.tv_gain_max);
        SeekBar sbAGmax = settingsView.findViewById(R.id.sb_gain_max);

        TextView tvStep = settingsView.findViewById(R.id.tv_agc_step);
        SeekBar sbStep = settingsView.findViewById(R.id.sb_agc_step);

        TextView tvAverage = settingsView.findViewById(R.id.tv_ampl_avg_factor);
        SeekBar sbAverage = settingsView.findViewById(R.id.sb_ampl_avg_factor);

        {// add auto gain options
            final TextView tv = settingsView.findViewById(R.id.tv_gain);
            sb = settingsView.findViewById(R.id.sb_gain);

            String textGain = TextBuilder.concat(R.string.gain, new StringBuilder(), " ");
            String textAuto = BaseView.getString(R.string.auto);
            String textMax = TextBuilder.concat(R.string.maximum, new StringBuilder(), " ");
            String unitDB = BaseView.getString(R.string.unit_decibels);

            String textStep = TextBuilder.concat(R.string.agc_step, new StringBuilder(), " ");
            String unitMS = BaseView.getString(R.string.unit_milliseconds);

            String textAverage = TextBuilder.concat(R.string.ampl_avg_factor, new StringBuilder(), " ");

            String textBalance = TextBuilder.concat(R.string.lr_balance, new StringBuilder(), " ");
            String textL = TextBuilder.concat(R.string.channel_l, new StringBuilder(), " ");
            String textR = TextBuilder.concat(R.string.channel_r, new StringBuilder(), " ");

            AppUtils.bindSeekBar(sb, new GainDbControl(this, settings, textGain, unitDB, tv));
            AppUtils.bindSeekBar(sbAGmax, new GainMaxDbControl(this, settings, textMax, unitDB, tvAGmax));
            AppUtils.bindSeekBar(sbStep, new AgcStepControl(this, settings, textStep, unitMS, tvStep));
            AppUtils.bindSeekBar(sbAverage, new VolumeSetting(this, settings, textAverage, tvAverage));

            // The balance binding gets the whole audio section plus both channel labels;
            // updateChannelControls hides this bar unless stereo is selected.
            AppUtils.bindSeekBar(settingsView.findViewById(R.id.sb_lr_balance),
                    new BalanceSetting(this, settings, textL, unitDB, textR, textBalance, settingsView));

            // The auto-gain binding receives the manual gain bar and all three auto-gain bars with
            // their labels, so it has every gain control at hand.
            CheckBox cb = settingsView.findViewById(R.id.cb_gain_auto);
            AppUtils.bindCheckBox(cb,
                    new AdvancedModeSetting(this, settings,
                            textGain, textAuto, tv, sb,
                            tvAGmax, sbAGmax,
                            tvStep, sbStep,
                            tvAverage, sbAverage,
                            unitDB));
        }

        // Run once after all audio bindings so row visibility matches the loaded format and
        // channel setting; later format changes reach updateBitControls through
        // refreshBitControls.
        updateBitControls();
        updateChannelControls();

        SaveSettings saveSettings = recordSettings.saveSettings;

        // The same local is reused for the save section here and for the option section further
        // down.
        settingsView = findViewById(R.id.ll_save_settings);

        TextView saveFolderView = settingsView.findViewById(R.id.tv_save_folder_path);
        EditText saveFileNameEditText = settingsView.findViewById(R.id.et_save_file_name);
        saveFileNameView = settingsView.findViewById(R.id.tv_save_file_name);

        Button importFilesButton = settingsView.findViewById(R.id.btn_import_files);
        ImageButton importFilesHelpButton = settingsView.findViewById(R.id.btn_import_files_help);

        File saveFolder = saveSettings.saveFolder;

        // Replaces the app files directory with a placeholder, e.g. a folder at <files>/recordings
        // is shown as [app_files]/recordings; a null folder shows an empty label.
        saveFolderView.setText((saveFolder == null) ? "" : saveFolder.getAbsolutePath().replace(saveSettings.appFilesPath, "[app_files]"));

        importFilesButton.setOnClickListener((view) -> {
            CopyTask task = new CopyTask();

            // The destination is read when the button is pressed, so it follows whatever save
            // folder is set at that moment.
            task.destDir = recordSettings.saveSettings.saveFolder;

            // The document picker is limited to audio types, allows several picks and grants read
            // access to the returned URIs.
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.setType("audio/*");
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);

            // A previously stored content URI, if present, becomes the picker's starting location.
            String path = SettingsStore.readContentUri("fileChooserImportFiles");
            if (path != null)
                intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, Uri.parse(path));

            Intent chooser = Intent.createChooser(intent, BaseView.getString(R.string.open_file));

            ActivityResultHolder holder = new ActivityResultHolder();
            // Runs when the picker returns; show() comes first to bring this screen back and
            // restart the name-preview timer.
            holder.onResult = () -> {
                show();

                Uri[] uris;
                Intent result = holder.intent;
                ClipData clipData = result.getClipData();

                // A single pick arrives through getData with no ClipData, while several picks
                // arrive as ClipData items.
                if (clipData == null)
                {
                    uris = new Uri[]{result.getData()};
                }
                else
                {
                    int count = clipData.getItemCount();

                    if (count == 0)
                        uris = null;
                    else
                    {
                        uris = new Uri[count];

                        for (int i = 0; i < count; i++)
                            uris[i] = clipData.getItemAt(i).getUri();
                    }
                }

                task.uris = uris;
                // Names are resolved in the same order as the URIs, so names[i] labels uris[i].
                task.names = new String[task.uris.length];
                for (int i = 0; i < task.uris.length; i++)
                    task.names[i] = AppUtils.getDisplayName(task.uris[i]);

                // After copying, each entry found in the destination folder is added to the save
                // folder's queue, not only the newly copied ones. A folder that cannot be listed
                // counts as empty.
                Runnable onComplete = () -> {
                    FileQueue queue = recordSettings.saveSettings.fileSink;

                    File[] files = task.destDir.listFiles();
                    if (files == null)
                        files = new File[0];

                    for (File file : files)
                    {
                        queue.add(file);
                    }

                    show();
                };

                // The counters are reset and the dialog is shown before the thread starts, so the
                // first progress update shows zero copied out of the picked count.
                task.total = task.uris.length;
                task.copied = 0L;
                task.dialog.show();
                task.updateProgress();
                new CopyThread(task, onComplete).start();
            };

            // The picker's result is delivered to the holder's onResult above.
            ActivityResults.startForResult(BaseView.getActivity(), chooser, holder);
        });

        importFilesHelpButton.setOnClickListener((view) -> {
            new ImportFilesHelpDialog().show();
        });

        // Set before the text watcher is attached, so filling in the stored pattern does not fire
        // the watcher.
        saveFileNameEditText.setText(saveSettings.saveFileNamePattern);

        updateFileNameLabel();

        saveFileNameEditText.addTextChangedListener(new NameTextWatcher(this, saveSettings, saveFileNameEditText));

        // Any save-settings change also refreshes the preview through this hook.
        saveSettings.onChange = this::updateFileNameLabel;

        // The periodic refresh keeps the preview current for time-based patterns; it is only
        // created here and starts in show.
        refreshTimer = new RepeatingTask(RecorderSettingsView.this::updateFileNameLabel, 250);

        PlayerSettings optionSettings = recordSettings.optionSettings;

        settingsView = findViewById(R.id.ll_option_settings);

        CheckBox keepScreenOnCheckBox = settingsView.findViewById(R.id.cb_keep_screen_on);
        CheckBox disableRingingCheckBox = settingsView.findViewById(R.id.cb_disable_ringing_and_vibration);

        // Initialised with the application context before its access state is queried.
        DoNotDisturb.init(BaseView.getActivity().getApplicationContext());

        // Without granted access the stored option is turned off before binding, so the checkbox
        // starts unchecked.
        if (!DoNotDisturb.isAccessGranted())
            optionSettings.disableRingingAndVibration = false;

        AppUtils.bindCheckBox(keepScreenOnCheckBox, new EnabledSetting(this, optionSettings));
        AppUtils.bindCheckBox(disableRingingCheckBox, new DoNotDisturbSetting(this, disableRingingCheckBox, optionSettings));

        // Below Android M the ringing option is hidden, though it stays bound.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            disableRingingCheckBox.setVisibility(GONE);
        }
    }

    /**
     * Synchronized on the view; it is called from populate, the save settings' onChange hook and
     * the repeating task.
     */
    public synchronized void updateFileNameLabel()
    {
        SaveSettings saveSettings = recordSettings.saveSettings;
        // The label is the built name, a dot and the extension, e.g. "rec" with "wav" gives
        // "rec.wav".
        this.saveFileNameView.setText(saveSettings.buildFileName() + "." + saveSettings.fileExtension);
    }

    /**
     * Rebuilds the sample-rate dropdown from the device rate table for the current channel mode
     * and format; it is called from populate and again by the format listener after each format
     * change.
     */
    public final void setupSampleRate()
    {
        RecorderSettings settings = recordSettings.audioSettings;

        LinearLayout settingsView = findViewById(R.id.ll_audio_settings);

        // sample rate selection
        {
            String fileFormat = settings.fileFormat; // M4A or WAV

            String chFormatSystemName = settings.chFormatSystemName; // CHANNEL_IN_MONO or CHANNEL_IN_STEREO
            // Any mask other than mono, including stereo, selects the stereo rate list.
            int channelMask = RecorderSettings.channelConfigOf(chFormatSystemName);

            SupportedRates rates = SampleRateStore.rates;

            int[] fileFormatRates;

            if (channelMask == AudioFormat.CHANNEL_IN_MONO)
                fileFormatRates = rates.monoRates;
            else
                fileFormatRates = rates.stereoRates;

            // M4A keeps only rates up to 48000 in their listed order, e.g. {8000, 44100, 48000,
            // 96000} becomes {8000, 44100, 48000}.
            if ("M4A".equals(fileFormat))
            {
                Vector<Integer> m4aRates = new Vector<Integer>();
                for (int rate : fileFormatRates) {
                    if (rate <= 48000)
                        m4aRates.add(rate);
                }

                fileFormatRates = new int[m4aRates.size()];
                for (int i = 0; i < fileFormatRates.length; i++)
                    fileFormatRates[i] = m4aRates.elementAt(i);
            }

            // A stored rate above the last offered rate is lowered to it, so switching from WAV at
            // 96000 to M4A with the list above leaves 48000. Smaller rates that are not listed are
            // left unchanged.
            if (settings.sampleRate > fileFormatRates[fileFormatRates.length - 1])
                settings.sampleRate = fileFormatRates[fileFormatRates.length - 1];

            String[] supportedRates = new String[fileFormatRates.length];

            // Each rate becomes a string that serves as both value and title.
            for (int i = 0; i < fileFormatRates.length; i++)
                supportedRates[i] = TextBuilder.newBuilder("").append(fileFormatRates[i]).toString();

            LinearLayout ddlLayout = settingsView.findViewById(R.id.ddl_sample_rate);

            // setValue parses the chosen string back into settings.sampleRate; getValue formats
            // the current rate the same way as the list entries.
            AppUtils.bindDropDown(ddlLayout, BaseView.getString(R.string.sample_rate), supportedRates, supportedRates, new TextValueBinding() {
                @Override
                public String getValue() {
                    return TextBuilder.newBuilder("").append(settings.sampleRate).toString();
                }

                @Override
                public void setValue(String value) {
                    settings.sampleRate = Integer.parseInt(value);
                }
            });
        }
    }

    /**
     * Shows the swap checkbox and the balance label and bar only when the channel setting is
     * exactly CHANNEL_IN_STEREO; a null setting counts as not stereo.
     */
    public final void updateChannelControls()
    {
        RecorderSettings settings = recordSettings.audioSettings;

        String chFormat = settings.chFormatSystemName;

        boolean show = (chFormat != null) && chFormat.equals("CHANNEL_IN_STEREO");

        LinearLayout settingsView = findViewById(R.id.ll_audio_settings);

        CheckBox swapLR = settingsView.findViewById(R.id.cb_swap_lr);
        TextView lrBalanceTV = settingsView.findViewById(R.id.tv_lr_balance);
        SeekBar lrBalanceSB = settingsView.findViewById(R.id.sb_lr_balance);

        swapLR.setVisibility(show? VISIBLE : GONE);
        lrBalanceTV.setVisibility(show? VISIBLE : GONE);
        lrBalanceSB.setVisibility(show? VISIBLE : GONE);
    }

    /**
     * Shows the bits-per-sample row for WAV and the bit-rate row for M4A, hiding the other one;
     * any other format leaves both rows as they were.
     */
    public final void updateBitControls()
    {
        RecorderSettings settings = recordSettings.audioSettings;

        String fileFormat = settings.fileFormat;

        LinearLayout settingsView = findViewById(R.id.ll_audio_settings);

        TextView bitsPerSampleTV = settingsView.findViewById(R.id.tv_bits_per_sample);
        LinearLayout ddlBitsPerSample = settingsView.findViewById(R.id.ll_bits_per_sample);
        TextView bitRateTV = settingsView.findViewById(R.id.tv_bit_rate);
        LinearLayout ddlBitRate = settingsView.findViewById(R.id.ll_bit_rate);

        if (fileFormat.equals("WAV"))
        {
            bitsPerSampleTV.setVisibility(VISIBLE);
            ddlBitsPerSample.setVisibility(VISIBLE);

            bitRateTV.setVisibility(GONE);
            ddlBitRate.setVisibility(GONE);
        }
        else if (fileFormat.equals("M4A"))
        {
            bitRateTV.setVisibility(VISIBLE);
            ddlBitRate.setVisibility(VISIBLE);

            bitsPerSampleTV.setVisibility(GONE);
            ddlBitsPerSample.setVisibility(GONE);
        }
    }

    /**
     * Static entry point that FormatChangeListener calls after a format change.
     */
    public static void refreshBitControls(RecorderSettingsView view)
    {
        view.updateBitControls();
    }

    /**
     * Static counterpart that re-runs updateChannelControls on the given view.
     */
    public static void refreshChannelControls(RecorderSettingsView view)
    {
        view.updateChannelControls();
    }

    @Override
    public boolean dismissParent()
    {
        // Cancels the name-preview timer before the base class dismisses, pairing with the
        // schedule call in show.
        refreshTimer.cancel();

        return super.dismissParent();
    }

    @Override
    public void show()
    {
        super.show();

        // The import result handler also calls show, so returning from the picker restarts this
        // timer.
        refreshTimer.schedule();
    }
}
