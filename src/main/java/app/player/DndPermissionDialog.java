package app.player;

import app.overlay.BasePopup;
import app.overlay.InfoPopup;

public class DndPermissionDialog extends InfoPopup {
    private final DoNotDisturbSetting outer;

    public DndPermissionDialog(DoNotDisturbSetting outer, int info, int message) {
        super(BasePopup.getString( info ), BasePopup.getString(message));
        this.outer = outer;
    }

    /**
     * Unchecks the Do Not Disturb box, so it matches the false that DoNotDisturbSetting stored.
     */
    @Override
    public void onPrepare() {
        outer.checkBox.setChecked(false);
    }
}
