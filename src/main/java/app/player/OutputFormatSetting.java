/*
 * Binds the converter's output format and, on each change, brings the dependent UI into line. The
 * steps run in order: field visibility, snapping the sample rate, rebuilding the rate dropdown,
 * and writing the extension label.
 */
package app.player;

import android.widget.TextView;

import app.util.TextBuilder;
import app.ui.util.TextValueBinding;

import com.callelin.soundrecorderpro.R;

import java.util.Locale;

public class OutputFormatSetting implements TextValueBinding
{
    @Override
    public String getValue() {
        return converter.format;
    }


    public final ConvertActivity converter;
    public OutputFormatSetting(ConvertActivity converter) {
        this.converter = converter;
    }

    @Override
    public void setValue(String value)
    {
        converter.format = value;
        // The assignment comes first because updateFieldVisibility and the later steps all read
        // converter.format.
        converter.updateFieldVisibility();

        // update sampleRate for new format
        converter.sampleRate = converter.nearestSampleRate(converter.sampleRate, converter.format);

        // The dropdown is rebuilt after the rate is snapped, so its binding reports a rate that is
        // in the new list. For example, WAV at 96000 switched to M4A shows 48000. Other formats
        // keep the old dropdown and rate.
        if (converter.format.equals("WAV"))
        {
            converter.showSampleRateDropdown(ConvertActivity.wavSampleRates);
        }
        else if (converter.format.equals("M4A"))
        {
            converter.showSampleRateDropdown(ConvertActivity.m4aSampleRates);
        }

        TextView tv = converter.findViewById(R.id.tv_output_file_ext);
        // For example, "M4A" becomes ".m4a", lowercased the same way getOutputFile builds the real
        // extension.
        String ext = TextBuilder.start(".").append(converter.format.toLowerCase(Locale.US)).toString();
        tv.setText(ext);
    }
}
