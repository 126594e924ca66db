/*
 * Binds the keepScreenOn flag to a true/false string. getValue reads the field directly, but
 * setValue goes through setKeepScreenOn instead of assigning the field. Any text other than "true"
 * in any letter case turns it off.
 */
package app.player;

import app.util.TextBuilder;
import app.ui.util.TextValueBinding;

public class EnabledSetting implements TextValueBinding
{
    @Override
    public String getValue() {
        return TextBuilder.start("").append( settings.keepScreenOn ).toString();
    }

    public final PlayerSettings settings;
    public EnabledSetting(RecorderSettingsView view, PlayerSettings settings) {
        this.settings = settings;
    }

    @Override
    public void setValue(String text) {
        boolean enabled = Boolean.parseBoolean(text);
        settings.setKeepScreenOn(enabled);
    }
}
