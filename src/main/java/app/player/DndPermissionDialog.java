/*
 * Information popup used when do-not-disturb cannot be enabled. When it prepares, it unticks the
 * setting's check box, so the screen matches the false value that DoNotDisturbSetting stores.
 */
package app.player;

import app.overlay.BasePopup;
import app.overlay.InfoPopup;

public class DndPermissionDialog extends InfoPopup {
    private final DoNotDisturbSetting setting;

    public DndPermissionDialog(DoNotDisturbSetting setting, int title, int message) {
        super(BasePopup.getString( title ), BasePopup.getString(message));
        this.setting = setting;
    }

    @Override
    public void onPrepare() {
        setting.checkBox.setChecked(false);
    }
}
