/*
 * Exposes the converter's numChannels field as text; setValue parses with Integer.parseInt, which
 * throws on non-integer text before the field is touched.
 */
package app.player;

import app.util.TextBuilder;
import app.ui.util.TextValueBinding;

public class ChannelsSetting implements TextValueBinding
{
    @Override
    public String getValue() {
        return TextBuilder.start("").append( converter.numChannels ).toString();
    }

    public final ConvertActivity converter;
    public ChannelsSetting(ConvertActivity converter) {
        this.converter = converter;
    }

    @Override
    public void setValue(String text) {
        converter.numChannels = Integer.parseInt(text);
    }
}
