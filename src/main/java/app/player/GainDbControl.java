package app.player;

import android.widget.TextView;

import app.util.TextBuilder;
import app.ui.util.TextValueBinding;

/**
 * Links the gain setting to an editable text value, showing the number in parentheses after a
 * prefix.
 */
public class GainDbControl implements TextValueBinding {

    public final RecorderSettings settings;
    public final String prefix;
    public final String suffix;
    public final TextView textView;

    @Override
    public String getValue() {
        return TextBuilder.of("").append(settings.gainDb).toString();
    }

    @Override
    public void setValue(String value) {
        // Parsing comes first, so a non-integer input throws before the label changes.
        settings.gainDb = Integer.parseInt(value);
        // The raw input string is shown, e.g. "20" yields prefix + "(20 " + suffix + ")", even if
        // it has a plus sign or leading zeros.
        String text = prefix + "(" + value + " " + suffix + ")";
        textView.setText(text);
    }

    public GainDbControl(RecorderSettingsView owner, RecorderSettings settings, String prefix, String suffix, TextView textView) {
        this.settings = settings;
        this.prefix = prefix;
        this.suffix = suffix;
        this.textView = textView;
    }
}
