/*
 * Exposes the converter's kbps field as text: getValue renders it, and setValue parses it with
 * Integer.parseInt, which throws on non-numeric text and leaves kbps unchanged.
 */
package app.player;

import app.util.TextBuilder;
import app.ui.util.TextValueBinding;

public class BitrateSetting implements TextValueBinding {
    @Override
    public String getValue() {
        return TextBuilder.start("").append( converter.kbps ).toString();
    }

    public final ConvertActivity converter;
    public BitrateSetting(ConvertActivity converter) {
        this.converter = converter;
    }

    @Override
    public void setValue(String text) {
        converter.kbps = Integer.parseInt(text);
    }
}
