/*
 * Exposes the converter's bitsPerSample field as text. setValue parses with Integer.parseInt, so
 * text that is not an integer throws and the field keeps its old value.
 */
package app.player;

import app.util.TextBuilder;
import app.ui.util.TextValueBinding;

public class BitsPerSampleSetting implements TextValueBinding {
    @Override
    public String getValue() {
        return TextBuilder.start("").append( converter.bitsPerSample ).toString();
    }

    public final ConvertActivity converter;
    public BitsPerSampleSetting(ConvertActivity converter) {
        this.converter = converter;
    }

    @Override
    public void setValue(String text) {
        converter.bitsPerSample = Integer.parseInt(text);
    }
}
