/*
 * A view with an overflow menu: tapping the menu icon toggles a list of option rows built from the
 * inherited options, and touching the menu frame while the list is open closes it. The rows are
 * rebuilt each time the list opens, so changes to options appear on the next open.
 */
package app.settings.theme;

import android.annotation.SuppressLint;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.LayoutIds;
import app.ViewIds;
import app.overlay.PopupOption;

@SuppressLint("ViewConstructor")
public class OptionsMenuView extends ContentView {
	@SuppressLint({
			"ClickableViewAccessibility",
			"RtlHardcoded"
	})
	public OptionsMenuView() {
		inflater.inflate(LayoutIds.appbase_cv_tmll, this);
		findViewById(ViewIds.appbase_iv_title_icon).setVisibility(GONE);
		FrameLayout menuFrame = findViewById(ViewIds.appbase_fl_menu_options);
		optionsContainer = menuFrame.findViewById(ViewIds.appbase_ll_menu_options);
		findViewById(ViewIds.appbase_iv_menu).setOnClickListener(v -> {
			// A container that is INVISIBLE matches neither branch, so the tap does nothing.
			if (optionsContainer.getVisibility() == VISIBLE)
				hideMenu();
			else if (optionsContainer.getVisibility() == GONE) {
				optionsContainer.removeAllViews();
				for (PopupOption option : options) {
					FrameLayout item = (FrameLayout) inflate(getActivity(), LayoutIds.appbase_menu_opt_ic, null);
					Button btn_option = item.findViewById(ViewIds.appbase_btn_option);
					ImageView iv_icon = item.findViewById(ViewIds.appbase_iv_icon);
					TextView tv_text = item.findViewById(ViewIds.appbase_tv_text);
					btn_option.setOnClickListener(clicked -> onMenuOptionClick(option, clicked));

					// An explicit text wins over a text resource; with neither, the row keeps its
					// layout default.
					String txt = option.text;
					if (txt != null)
						tv_text.setText(txt);
					else if (option.textRes != 0)
						tv_text.setText(option.textRes);

					boolean hasIcon = option.iconRes != 0;
					if (hasIcon) {
						option.applyTo(iv_icon);
					} else {
						iv_icon.setVisibility(GONE);
						// Without an icon the left padding is set equal to the right, so the text
						// sits evenly in the row.
						int top = tv_text.getPaddingTop();
						int bottom = tv_text.getPaddingBottom();
						int right = tv_text.getPaddingRight();
						tv_text.setPadding(right, top, right, bottom);
					}
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					optionsContainer.addView(item, lp);
				}
				optionsContainer.setVisibility(VISIBLE);
			}
		});
		hideMenu();
		// Consuming the touch only while the list is open lets touches pass through when it is
		// closed.
		menuFrame.setOnTouchListener((v, event) -> {
			if (optionsContainer.getVisibility() == VISIBLE) {
				hideMenu();
				return true;
			}
			return false;
		});
	}
}
