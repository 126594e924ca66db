/*
 * Binds the disableRingingAndVibration flag to a true/false string behind a check box. Turning the
 * flag on takes effect only when DoNotDisturb.isAccessGranted() returns true. Otherwise a
 * DndPermissionDialog is shown, which unticks checkBox, and the stored flag becomes false.
 */
package app.player;

import android.widget.CheckBox;

import app.util.TextBuilder;
import app.overlay.BasePopup;
import app.ui.util.TextValueBinding;

import com.callelin.soundrecorderpro.R;

public class DoNotDisturbSetting implements TextValueBinding {
    @Override
    public String getValue() {
        return TextBuilder.start("").append( settings.disableRingingAndVibration ).toString();
    }

    public final CheckBox checkBox;
    public final PlayerSettings settings;
    public DoNotDisturbSetting(RecorderSettingsView view, CheckBox dndCheckBox, PlayerSettings settings) {
        checkBox = dndCheckBox;
        this.settings = settings;
    }

    @Override
    public void setValue(String text)
    {
        boolean disable = Boolean.parseBoolean(text);
        // Turning the flag off never needs access, so only a request for true is checked.
        if (disable && !DoNotDisturb.isAccessGranted())
        {
            BasePopup dialog = new DndPermissionDialog(this, R.string.app_name, R.string.cannot_dnd);
            dialog.bindOutside();
            dialog.show();
            // Stored as false whatever was requested, so getValue never reports an enabled state
            // that lacks access.
            settings.disableRingingAndVibration = false;
        }
        else
        {
            settings.disableRingingAndVibration = disable;
        }
    }

}
