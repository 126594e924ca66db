/*
 * Exposes the converter's baseName as text with no parsing, so any string, empty included, becomes
 * the base of the output file name built by getOutputFile.
 */
package app.player;

import app.ui.util.TextValueBinding;

public class OutputNameSetting implements TextValueBinding
{
    @Override
    public String getValue() {
        return converter.baseName;
    }

    public final ConvertActivity converter;
    public OutputNameSetting(ConvertActivity converter) {
        this.converter = converter;
    }

    @Override
    public void setValue(String text) {
        converter.baseName = text;
    }
}
