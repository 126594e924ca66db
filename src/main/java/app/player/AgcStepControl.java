package app.player;

import android.widget.TextView;

import app.util.TextBuilder;
import app.ui.util.TextValueBinding;

/**
 * Links the AGC step setting to an editable text value, showing a scaled percentage-like label
 * beside it.
 */
public class AgcStepControl implements TextValueBinding {
    public final RecorderSettings settings;
    public final String prefix;
    public final String suffix;
    public final TextView textView;

    @Override
    public String getValue() {
        // The empty TextBuilder seed turns the int into its plain decimal string.
        return TextBuilder.of("").append(settings.agcStep).toString();
    }

    @Override
    public void setValue(String value) {
        // A non-integer string throws here, so neither the setting nor the label changes.
        settings.agcStep = Integer.parseInt(value);
        // The label shows the step plus one, times ten, e.g. agcStep 19 gives prefix + "200 " +
        // suffix.
        String text = prefix + ((settings.agcStep+1) * 10) + " " + suffix;
        textView.setText(text);
    }

    public AgcStepControl(RecorderSettingsView owner, RecorderSettings settings, String prefix, String suffix, TextView textView) {
        this.settings = settings;
        this.prefix = prefix;
        this.suffix = suffix;
        this.textView = textView;
    }
}
