/*
 * Binds the integer amplAvgFactor. setValue stores the parsed number, then shows it divided by 20
 * after a prefix, using RecorderSettingsView.decimalFormat. Text that is not an integer makes
 * Integer.parseInt throw before anything changes.
 */
package app.player;

import android.widget.TextView;

import app.util.TextBuilder;
import app.ui.util.TextValueBinding;

public class VolumeSetting implements TextValueBinding
{
    @Override
    public String getValue()
    {
        return TextBuilder.start("").append( target.amplAvgFactor ).toString();
    }

    public final RecorderSettings target;
    public VolumeSetting(RecorderSettingsView view, RecorderSettings target, String prefix, TextView valueComponent) {
        this.target = target;
        this.prefix = prefix;
        this.valueView = valueComponent;
    }

    public final String prefix;
    public final TextView valueView;
    @Override
    public void setValue(String text) {
        target.amplAvgFactor = Integer.parseInt(text);
        // Floating division by 20.0f gives a scaled value, for example 30 gives 1.5 before
        // formatting. The stored field stays the raw integer 30.
        String label = TextBuilder.start(prefix).append(RecorderSettingsView.decimalFormat.format(target.amplAvgFactor / 20.0f)).toString();
        valueView.setText(label);
    }
}
