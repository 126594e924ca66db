/*
 * Base for overlay popups: each is built on the activity from BaseView, sends every click through
 * clickListener to the subclass's onButtonClick, and is added to the host overlay on the UI thread
 * when show is called.
 */
package app.overlay;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import app.ViewIds;
import app.activity.HostActivity;
import app.settings.theme.BaseView;

public abstract class BasePopup extends LinearLayout {
	
	public LinearLayout outsideLayout;
	public LayoutInflater inflater = BaseView.getInflater();
	public OnClickListener clickListener;
	
	public void show() {
		BaseView.activity.runOnUiThread(() -> HostActivity.addOverlay(this));
	}
	
	public BasePopup() {
		super(BaseView.getActivity());
		
		clickListener = this::onButtonClick;
	}
	
	public static String getString(int res) {
		return BaseView.getActivity().getString(res);
	}
	
	/**
	 * Needs a layout with the outside area already inflated, so that taps on that area reach
	 * onButtonClick.
	 */
	public void bindOutside() {
		outsideLayout = (LinearLayout) findViewById(ViewIds.appbase_ll_outside_popup);
		outsideLayout.setOnClickListener(clickListener);
	}
	
	public abstract void onPrepare();
	public abstract void onButtonClick(View view);
}
