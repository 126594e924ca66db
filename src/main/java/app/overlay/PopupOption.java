/*
 * Holds one chooser entry: a label as literal text or as a string resource, an optional icon with
 * a tint, a preselected flag, and the action to run when the entry is chosen.
 */
package app.overlay;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.widget.ImageView;

public class PopupOption {
	
	public String text;
	public int iconRes;
	public int tintColor;
	public int textRes;
	public boolean checked;
	public final Runnable action;
	
	public void applyTo(ImageView iconView) {
		// Without an icon the view is left untouched, and a tint of 0 keeps the icon's own colors.
		if (iconRes == 0) return;
		
		iconView.setImageResource(iconRes);
		if (tintColor != 0) {
			iconView.setImageTintList(ColorStateList.valueOf(tintColor));
			iconView.setImageTintMode(PorterDuff.Mode.SRC_ATOP);
		}
	}
	
	public PopupOption(int iconRes, int textRes, Runnable runnable) {
		this.iconRes = iconRes;
		this.textRes = textRes;
		this.action = runnable;
	}
	
	public PopupOption(String text, Runnable runnable) {
		this.text = text;
		this.action = runnable;
	}
}
