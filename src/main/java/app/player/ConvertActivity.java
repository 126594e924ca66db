/*
 * Abstract popup that holds the parameters of an audio conversion in public fields, which the
 * small setting bindings in this package read and write. nearestSampleRate snaps a rate to the
 * list allowed for a format, showSampleRateDropdown binds the sample-rate dropdown to the
 * sampleRate field, and updateFieldVisibility shows bits-per-sample for WAV or bitrate for every
 * other format. getOutputFile derives a file name in outputDir that does not exist yet. format
 * must be set before updateFieldVisibility or getOutputFile runs, since both call methods on it.
 */
package app.player;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.documentfile.AppUtils;
import app.util.TextBuilder;
import app.overlay.BasePopup;
import app.overlay.CustomPopup;
import app.ui.util.TextValueBinding;

import com.callelin.soundrecorderpro.R;

import java.io.File;
import java.util.Locale;

public abstract class ConvertActivity extends CustomPopup
{
    public ConvertActivity() {
        super(R.string.title_convert);
        bindOutside();
    }

    // picks the supported sample rate closest to the given one; unknown formats keep it unchanged
    public final long nearestSampleRate(long sampleRate, String format)
    {
        String[] options;
        // format.equals throws NullPointerException when format is null.
        if (format.equals("WAV"))
        {
            options = wavSampleRates;
        }
        else if (format.equals("M4A"))
        {
            options = m4aSampleRates;
        }
        else
        {
            return sampleRate;
        }
        // The rates are parsed from their string form on every call, so the string arrays are the
        // single list shared with the dropdown.
        long[] values = new long[options.length];
        for (int i = 0; i < options.length; i++)
        {
            values[i] = Long.parseLong(options[i]);
        }
        int bestIndex = values.length - 1;
        long minDiff = Long.MAX_VALUE;
        // Example for WAV with 32000: the differences run 24000, 20975, 9950, 12100, so 22050
        // wins. For M4A, 96000 snaps to 48000.
        for (int i = 0, n = values.length; i < n; i++)
        {
            long val = values[i];
            long diff = Math.abs(sampleRate - val);
            // Strict "<" keeps the earlier, lower rate on a tie. For 33075, which is 11025 away
            // from both 22050 and 44100, the result is 22050.
            if (diff < minDiff)
            {
                bestIndex = i;
                minDiff = diff;
            }
        }
        return values[bestIndex];
    }

    public final void showSampleRateDropdown(String[] sampleRates)
    {
        LinearLayout container = findViewById(R.id.ddl_sample_rate);

        String label = BasePopup.getString( R.string.sample_rate );
        // The binding reads and writes this popup's sampleRate field directly, so a choice in the
        // dropdown updates the conversion parameters without any further step.
        TextValueBinding binding = new TextValueBinding() {
            @Override
            public String getValue() {
                return TextBuilder.start("").append( sampleRate ).toString();
            }

            @Override
            public void setValue(String text)
            {
                sampleRate = Long.parseLong(text);
            }
        };
        // The same array is passed as both the labels and the values, so the text shown is the raw
        // rate string.
        AppUtils.bindDropDown(container, label, sampleRates, sampleRates, binding);

    }

    // UI refresh (not data refresh):
    public final void updateFieldVisibility()
    {
        TextView tvBitsPerSample = findViewById(R.id.tv_bits_per_sample);
        LinearLayout llBitsPerSample = findViewById(R.id.ll_bits_per_sample);
        TextView tvBitrate = findViewById(R.id.tv_bit_rate);
        LinearLayout llBitrate = findViewById(R.id.ll_bit_rate);
        // Every format other than "WAV", including "M4A" and unknown ones, falls into the bitrate
        // branch.
        if (format.equals("WAV"))
        {
            tvBitsPerSample.setVisibility(View.VISIBLE);
            llBitsPerSample.setVisibility(View.VISIBLE);
            tvBitrate.setVisibility(View.GONE);
            llBitrate.setVisibility(View.GONE);
        }
        else
        {
            tvBitrate.setVisibility(View.VISIBLE);
            llBitrate.setVisibility(View.VISIBLE);
            tvBitsPerSample.setVisibility(View.GONE);
            llBitsPerSample.setVisibility(View.GONE);
        }
    }

    /**
     * The WAV list has seven rates up to 192000, while the M4A list stops at 48000.
     * nearestSampleRate and OutputFormatSetting both read these lists.
     */
    public static final String[] wavSampleRates = new String[] {"8000", "11025", "22050", "44100", "48000", "96000", "192000"};
    public static final String[] m4aSampleRates = new String[] {"8000", "11025", "22050", "44100", "48000"};



    public File inputFile;
    public File outputDir;
    public String baseName;
    public String format;
    public long sampleRate;
    public int numChannels;
    public int bitsPerSample;
    public int kbps;

    public int getBitsPerSample() {
        return bitsPerSample;
    }
    public File getInputFile() {
        return inputFile;
    }
    public int getKbps() {
        return kbps;
    }
    public int getNumChannels() {
        return numChannels;
    }
    public File getOutputFile()
    {
        // Locale.US keeps the lowercase extension the same on every device locale; for example,
        // "WAV" always becomes "wav".
        String ext = format.toLowerCase(Locale.US);
        String name = this.baseName + "." + ext;
        File possibleOutputFile = new File(outputDir, name);
        String newName = name;
        // Tries names until one does not exist on disk. nextFileName receives both the base name
        // and the last name tried.
        while (possibleOutputFile.exists()) {
            newName = AppUtils.nextFileName(name, newName);
            possibleOutputFile = new File(outputDir, newName);
        }
        return possibleOutputFile;
    }
    public long getSampleRate() {
        return sampleRate;
    }
}
