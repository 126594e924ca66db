/*
 * Binds the file-format dropdown to the recorder settings. Reading returns the stored format.
 * Writing stores it, runs the settings' change listener if one is set, then refreshes the
 * bit-depth and bit-rate rows and rebuilds the sample-rate list for the new format.
 */
package app.player;

import app.ui.util.TextValueBinding;

public class FormatChangeListener implements TextValueBinding
{
    public final RecorderSettingsView settingsView;
    public final RecorderSettings settings;

    public FormatChangeListener(RecorderSettingsView settingsView, RecorderSettings settings)
    {
        this.settingsView = settingsView;
        this.settings = settings;
    }

    @Override
    public String getValue()
    {
        return settings.fileFormat;
    }

    @Override
    public void setValue(String value)
    {
        settings.fileFormat = value; // WAV, M4A
        if (settings.changeListener != null)
            settings.changeListener.run();

        RecorderSettingsView.refreshBitControls(settingsView);
        settingsView.setupSampleRate();
    }
}
