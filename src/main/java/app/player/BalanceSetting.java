/*
 * Parses an integer balance, stores it in lrBalance and writes a label into the tv_lr_balance view
 * inside the given layout. The left and right sides get offsets of equal size and opposite sign,
 * measured from a centre value of 10.
 */
package app.player;

import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.TextBuilder;
import app.ui.util.TextValueBinding;

import com.callelin.soundrecorderpro.R;

public class BalanceSetting implements TextValueBinding
{
    @Override
    public String getValue() {
        return TextBuilder.start("").append( target.lrBalance ).toString();
    }

    public final RecorderSettings target;
    public final String leftPrefix;
    public final String unit;
    public final String rightPrefix;
    public final String label;
    public final LinearLayout layout;
    public BalanceSetting(RecorderSettingsView view, RecorderSettings target, String leftPrefix, String unit, String rightPrefix, String label, LinearLayout layout)
    {
        this.target = target;
        this.leftPrefix = leftPrefix;
        this.unit = unit;
        this.rightPrefix = rightPrefix;
        this.label = label;
        this.layout = layout;
    }

    @Override
    public void setValue(String text)
    {
        // Integer.parseInt throws NumberFormatException on text that is not an integer, and then
        // lrBalance is left unchanged.
        int proc = Integer.parseInt(text);
        target.lrBalance = proc;
        // 10 is the centre. For proc 7, val is 3 and the label shows left "+3", right "-3". For
        // proc 13, val is -3 and the sides are reversed.
        int val = 10 - proc;
        String valString;
        if(val > 0) {
            valString = leftPrefix + "+" + val + " " + unit + ", " + rightPrefix + (-val) + " " + unit;
        }
        else if(val < 0) {
            // A negative val already carries its minus sign when concatenated, so only the right
            // side needs an explicit "+".
            valString = leftPrefix + val + " " + unit + ", " + rightPrefix + "+" + (-val) + " " + unit;
        }
        else {
            valString = leftPrefix + "0 " + unit + ", " + rightPrefix + "0 " + unit;
        }
        String labelString = label + valString;
        // The view is looked up on every call; if the layout has no such id, findViewById returns
        // null and setText throws.
        TextView balanceLabelTV = layout.findViewById(R.id.tv_lr_balance);
        balanceLabelTV.setText(labelString);
    }
}
