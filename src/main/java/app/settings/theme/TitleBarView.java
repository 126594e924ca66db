/*
 * A view topped by an inflated title bar whose title text, text size and icon can be set;
 * subclasses add content into the same inflated layout.
 */
package app.settings.theme;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.LayoutIds;
import app.ViewIds;

@SuppressLint("ViewConstructor")
public class TitleBarView extends BaseView {
	public TitleBarView() {
		inflater.inflate(LayoutIds.appbase_cv_tsll, this);

		setTitleIcon(-1);
	}

	public void setTitle(int res) {
		TextView tv = findViewById(ViewIds.appbase_tv_title);
		tv.setText(res);
	}

	public void setTitle(String title) {
		TextView tv = findViewById(ViewIds.appbase_tv_title);
		tv.setText(title);
	}

	public void setTitleTextSize(float size) {
		TextView tv = findViewById(ViewIds.appbase_tv_title);
		tv.setTextSize(size);
	}

	/**
	 * -1 hides the icon, the default set by the constructor; any other value is loaded as a
	 * drawable and shown.
	 */
	public void setTitleIcon(int res) {
		ImageView iv = findViewById(ViewIds.appbase_iv_title_icon);
		int visibility;
		if (res == -1) {
			visibility = View.GONE;
		} else {
			iv.setImageResource(res);
			visibility = View.VISIBLE;
		}
		iv.setVisibility(visibility);
	}
}
