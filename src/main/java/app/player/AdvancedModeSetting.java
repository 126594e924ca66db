/*
 * Parses a true/false string into the settings object's agc flag and rearranges the recorder gain
 * rows to match. getValue renders the current flag as text through TextBuilder. setValue first
 * stores the parsed flag, then either shows an automatic-gain label with the maximum, step and
 * averaging controls, or a label with a gain number and the manual gain bar. Both branches set the
 * visibility of the same seven views, so each call fully decides the layout whatever it was
 * before.
 */
package app.player;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import app.util.TextBuilder;
import app.ui.util.TextValueBinding;

/**
 * Binds target.agc. When true, the maximum, step and averaging rows show and the gain bar
 * hides; when false, it is the other way round.
 */
public class AdvancedModeSetting implements TextValueBinding
{
    @Override
    public String getValue() {
        return TextBuilder.start("").append( target.agc ).toString();
    }

    public final RecorderSettings target;
    public final String title;
    public final String autoText;
    public final TextView gainView;
    public final SeekBar gainBar;
    public final TextView maxGainView;
    public final SeekBar maxGainBar;
    public final TextView stepView;
    public final SeekBar stepBar;
    public final TextView averageView;
    public final SeekBar averageBar;
    public final String unitLabel;
    public AdvancedModeSetting(RecorderSettingsView view, RecorderSettings target, String title, String autoText, TextView gainView,
                        SeekBar gainBar, TextView maxGainView, SeekBar maxGainBar, TextView stepView, SeekBar stepBar,
                        TextView averageView, SeekBar averageBar, String unitLabel)
    {
        this.target = target;
        this.title = title;
        this.autoText = autoText;
        this.gainView = gainView;
        this.gainBar = gainBar;
        this.maxGainView = maxGainView;
        this.maxGainBar = maxGainBar;
        this.stepView = stepView;
        this.stepBar = stepBar;
        this.averageView = averageView;
        this.averageBar = averageBar;
        this.unitLabel = unitLabel;
    }

    @Override
    public void setValue(String text)
    {
        // Boolean.parseBoolean gives true only for "true" in any letter case; any other text, null
        // included, gives false and selects the manual layout.
        boolean agc = Boolean.parseBoolean(text);

        target.agc = agc;
        if (agc)
        {
            // With title "Gain" and autoText "auto" the label becomes "Gain(auto)"; no gain number
            // is shown in this mode.
            String label = title + "(" + autoText + ")";
            gainView.setText(label);
            // Hiding a bar does not change its progress, so the last manual value is still there
            // when the flag turns false again.
            gainBar.setVisibility(View.GONE);
            maxGainView.setVisibility(View.VISIBLE);
            maxGainBar.setVisibility(View.VISIBLE);
            stepView.setVisibility(View.VISIBLE);
            stepBar.setVisibility(View.VISIBLE);
            averageView.setVisibility(View.VISIBLE);
            averageBar.setVisibility(View.VISIBLE);
        }
        else
        {
            // The summary takes the gain bar's progress at the time of this call. Later bar
            // moves change it only if setValue runs again.
            String label = title + "(" + gainBar.getProgress() + " " + unitLabel + ")";
            // With title "Gain", progress 12 and unitLabel "dB" the label reads "Gain(12 dB)".
            gainView.setText(label);
            gainBar.setVisibility(View.VISIBLE);
            maxGainView.setVisibility(View.GONE);
            maxGainBar.setVisibility(View.GONE);
            stepView.setVisibility(View.GONE);
            stepBar.setVisibility(View.GONE);
            averageView.setVisibility(View.GONE);
            averageBar.setVisibility(View.GONE);
        }
    }
}
