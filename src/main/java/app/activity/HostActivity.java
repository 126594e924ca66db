/*
 * Hosts one window whose content is a BaseView plus a stack of popup overlays, all kept in static
 * fields shared across the app. onCreate publishes this activity to the helper classes and applies
 * the configured theme. onResume shows the remembered view or builds one from activityClass, and
 * setRootView rebuilds the window content each time a view is shown. Back presses close the newest
 * overlay first, then return to a parent view, and only then finish.
 */
package app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.AppConfig;
import app.documentfile.AppUtils;
import app.overlay.BasePopup;
import app.settings.theme.BaseView;
import app.ui.util.ThemeUtils;

import java.util.Vector;

public class HostActivity extends Activity {
	public static Class<?> activityClass;
	public static BaseView currentView;
	public static final Vector<BasePopup> overlays = new Vector<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These statics must be set before any view or permission request runs, since those reach
		// the activity through them.
		AppUtils.currentActivity = this;
		AppUtils.rootActivity = this;
		PermissionHelper.activity = this;
		AppConfig.activity = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		AppConfig config = AppConfig.getInstance();
		if (config.lightTheme == null) {//init
			config.lightTheme = ThemeUtils.getThemeNamesForMode(this, true)[0];
		}
		if (config.darkTheme == null) {
			config.darkTheme = ThemeUtils.getThemeNamesForMode(this, false)[0];
		}
		ThemeUtils.applyTheme(this, config.resolveTheme(this));
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Must come before newInstance below, because the BaseView constructor passes the static
		// activity to its superclass.
		BaseView.setActivity(this);

		BaseView view = currentView;
		if (currentView == null) {
			try {
				// Needs a public no-argument constructor; a failure is printed and leaves nothing
				// shown.
				view = (BaseView) activityClass.newInstance();
			} catch (Exception e) {
				e.printStackTrace(System.err);
			}
		}
		if (view == null)
			return;
		view.show();

		Intent intent = getIntent();
		if (intent != null)
			intent.getAction();
	}

	public void setRootView(BaseView rootView) {
		// A view can have only one parent, so the root and every overlay are detached from the
		// previous content first.
		ViewParent parent = rootView.getParent();
		if (parent != null) {
			((ViewGroup) parent).removeView(rootView);
		}

		int count = overlays.size();
		for (int i = 0; i < count; ++i) {
			BasePopup popup = overlays.elementAt(i);
			parent = popup.getParent();
			if (parent != null) {
				((ViewGroup) parent).removeView(popup);
			}
		}

		FrameLayout root = new FrameLayout(this);
		root.addView(rootView);
		// Overlays are added after the root so they draw above it, in the order they were opened.
		for (int i = 0; i < count; ++i) {
			root.addView(overlays.elementAt(i));
		}

		super.setContentView(root);
		currentView = rootView;
	}

	public static void addOverlay(BasePopup popup) {
		overlays.add(popup);
		// Assumes currentView was placed by setRootView, whose FrameLayout is its parent.
		FrameLayout root = (FrameLayout) currentView.getParent();
		root.addView(popup);
	}

	public static void removeOverlay(BasePopup popup) {
		InputMethodManager imm = (InputMethodManager) popup.getContext().getSystemService(INPUT_METHOD_SERVICE);
		// Hides the soft keyboard before the popup leaves the window.
		imm.hideSoftInputFromWindow(popup.getWindowToken(), 0);
		FrameLayout root = (FrameLayout) currentView.getParent();
		root.removeView(popup);
		overlays.remove(popup);
	}

	@Override
	public void onBackPressed() {
		if (overlays.size() > 0) {
			BasePopup popup = overlays.lastElement();
			if (popup != null)
				runOnUiThread(() -> removeOverlay(popup));
			runOnUiThread(popup::onPrepare);
			return;
		}

		// dismissParent returns false when there is no parent view, so the first view shown ends
		// the activity.
		if (currentView != null && currentView.dismissParent())
			return;
		currentView = null;
		super.onBackPressed();
		super.finish();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (!hasFocus)
			return;
		LinearLayout view = currentView;
		if (view == null)
			return;
		view.invalidate();
	}

	@Override
	public void onNewIntent(Intent intent) {
		if (intent == null)
			return;
		intent.getAction();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		ActivityResults.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		PermissionHelper.handleRequestResult(requestCode, permissions, grantResults);
	}
}
