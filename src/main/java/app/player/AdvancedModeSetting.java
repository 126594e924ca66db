package app.player;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import app.util.TextBuilder;
import app.ui.util.TextValueBinding;

/**
 * Binds target.agc. When true, the rate, channels and bits rows show and the simple bar hides;
 * when false, it is the other way round.
 */
public class AdvancedModeSetting implements TextValueBinding
{
    @Override
    public String getValue() {
        // Produces "true" or "false", which setValue parses back.
        return TextBuilder.start("").append( target.agc ).toString();
    }

    public final RecorderSettings target;
    public final String title;
    public final String enabledText;
    public final TextView summaryView;
    public final SeekBar simpleBar;
    public final TextView rateView;
    public final SeekBar rateBar;
    public final TextView channelsView;
    public final SeekBar channelsBar;
    public final TextView bitsView;
    public final SeekBar bitsBar;
    public final String unitLabel;
    public AdvancedModeSetting(RecorderSettingsView view, RecorderSettings target, String title, String enabledText, TextView summaryView,
                        SeekBar simpleBar, TextView rateView, SeekBar rateBar, TextView channelsView, SeekBar channelsBar,
                        TextView bitsView, SeekBar bitsBar, String unitLabel)
    {
        this.target = target;
        this.title = title;
        this.enabledText = enabledText;
        this.summaryView = summaryView;
        this.simpleBar = simpleBar;
        this.rateView = rateView;
        this.rateBar = rateBar;
        this.channelsView = channelsView;
        this.channelsBar = channelsBar;
        this.bitsView = bitsView;
        this.bitsBar = bitsBar;
        this.unitLabel = unitLabel;
    }

    @Override
    public void setValue(String text)
    {
        // parseBoolean gives true only for "true" in any case; anything else, including null,
        // gives false.
        boolean agc = Boolean.parseBoolean(text);

        target.agc = agc;
        if (agc)
        {
            String label = title + "(" + enabledText + ")";
            summaryView.setText(label);
            simpleBar.setVisibility(View.GONE);
            rateView.setVisibility(View.VISIBLE);
            rateBar.setVisibility(View.VISIBLE);
            channelsView.setVisibility(View.VISIBLE);
            channelsBar.setVisibility(View.VISIBLE);
            bitsView.setVisibility(View.VISIBLE);
            bitsBar.setVisibility(View.VISIBLE);
        }
        else
        {
            // The summary takes the simple bar's progress at the time of this call. Later bar
            // moves change it only if setValue runs again.
            String label = title + "(" + simpleBar.getProgress() + " " + unitLabel + ")";
            summaryView.setText(label);
            simpleBar.setVisibility(View.VISIBLE);
            rateView.setVisibility(View.GONE);
            rateBar.setVisibility(View.GONE);
            channelsView.setVisibility(View.GONE);
            channelsBar.setVisibility(View.GONE);
            bitsView.setVisibility(View.GONE);
            bitsBar.setVisibility(View.GONE);
        }
    }
}
