package app.player;

import android.widget.TextView;

import app.util.TextBuilder;
import app.ui.util.TextValueBinding;

/**
 * Links the maximum gain setting to an editable text value and mirrors it in a label as prefix,
 * value and suffix.
 */
public class GainMaxDbControl implements TextValueBinding {
    public final RecorderSettings settings;
    public final String prefix;
    public final String suffix;
    public final TextView textView;

    @Override
    public String getValue() {
        return TextBuilder.of("").append(settings.gainMaxDb).toString();
    }

    @Override
    public void setValue(String value) {
        // A non-integer string throws here, leaving both setting and label unchanged.
        settings.gainMaxDb = Integer.parseInt(value);
        // The raw input string is shown, e.g. "40" gives prefix + "40 " + suffix.
        String text = prefix + value + " " + suffix;
        textView.setText(text);
    }

    public GainMaxDbControl(RecorderSettingsView owner, RecorderSettings settings, String prefix, String suffix, TextView textView) {
        this.settings = settings;
        this.prefix = prefix;
        this.suffix = suffix;
        this.textView = textView;
    }
}
