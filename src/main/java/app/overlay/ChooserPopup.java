/*
 * Builds a chooser popup that lists PopupOption entries either as icon rows or as a radio group,
 * and the first option alone picks the style. Icon-row buttons get their option's index as view
 * id, so the shared onButtonClick can find the option, close the overlay and run its action. Radio
 * buttons bypass that listener: each closes the popup and runs its own option's action 250 ms
 * after being checked. The add and refresh buttons are wired but hidden.
 */
package app.overlay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.LayoutIds;
import app.ViewIds;
import app.settings.theme.BaseView;

import java.util.Vector;

@SuppressLint("ViewConstructor")
public class ChooserPopup extends BasePopup {
	
	public final LinearLayout optionsLayout;
	public final ImageButton addButton;
	public final ImageButton refreshButton;
	public final Vector<PopupOption> options;
	
	@Override
	public void onPrepare() {
	}

	@Override
	public void onButtonClick(View view) {
		
		// Icon-row buttons sit two levels under optionsLayout (button, row view, optionsLayout),
		// which tells them apart from the fixed buttons. Their ids are option indexes, so id 2
		// runs options.elementAt(2).
		boolean isOption = (view.getParent().getParent() == optionsLayout);
		int id = view.getId();
		
		if (isOption) {
			BaseView.removeOverlay(this);
			options.elementAt(id).action.run();
		} else {
			if (id == ViewIds.appbase_btn_add) {
				BaseView.removeOverlay(this);
			} else if (id == ViewIds.appbase_btn_refresh) {
				// Refresh has no action.
			} else if (id == ViewIds.appbase_ll_outside_popup) {
				BaseView.removeOverlay(this);
			}
		}
	}
	
	//----------------------//
	
	public ChooserPopup(String title, String text, Vector<PopupOption> options) {
		this.options = options;
		
		inflater.inflate(LayoutIds.appbase_popup_chooser_input, this);
		TextView titleTextView = (TextView) findViewById(ViewIds.appbase_tv_title);
		TextView messageView = (TextView) findViewById(ViewIds.appbase_tv_message);
		optionsLayout = (LinearLayout) findViewById(ViewIds.appbase_ll_options);
		addButton = (ImageButton) findViewById(ViewIds.appbase_btn_add);
		refreshButton = (ImageButton) findViewById(ViewIds.appbase_btn_refresh);
		
		titleTextView.setText(title);
		if (text == null) {
			messageView.setVisibility(View.GONE);
		} else {
			messageView.setVisibility(View.VISIBLE);
			messageView.setText(text);
		}
		
		
		//----------------------//
		
		optionsLayout.removeAllViews();
		
        // An empty list turns both styles off, which leaves the options area empty.
        boolean displayRadioOptions = true; 
        boolean displayIconOptions = false; 
        
		if (options.size() == 0) {
			displayRadioOptions = false;
			displayIconOptions = false;
		} else {
			// The first option decides the style: with an icon, icon rows; else radio buttons
			PopupOption option = options.firstElement();
			// Only the first option is checked. If it has no icon, every option becomes a radio
			// button, even if later ones have icons.
			boolean hasIcon = option.iconRes != 0;
			
			displayRadioOptions = !hasIcon;
			displayIconOptions = hasIcon;
		}
		
		
		if (displayIconOptions) {
			for (int i = 0, l = options.size(); i < l; i++) {
				PopupOption option = options.elementAt(i);
				
				inflater.inflate(LayoutIds.appbase_popup_ci_opt_ic, optionsLayout);
				// optionsLayout was emptied above and each inflate appends one row, so child i is
				// the row just added for option i.
				View view = optionsLayout.getChildAt(i);
				
				Button optionButton = (Button) view.findViewById(ViewIds.appbase_btn_option);
				optionButton.setId(i);
				
				TextView textView = (TextView) view.findViewById(ViewIds.appbase_tv_text);
				if (option.text != null) {
					textView.setText(option.text);
				} else if (option.textRes != 0) {
					textView.setText(option.textRes);
				}
				
				{
					// Text after the first line break goes into a smaller second line
					TextView rowTextView = (TextView) view.findViewById(ViewIds.appbase_tv_text);
					String rowText = rowTextView.getText().toString();
					
					
					// For example, "Save\nAs WAV" leaves "Save" in the row and adds "As WAV" as a
					// 15 sp TextView at the end of the same parent. Text without a line break is
					// left as it is.
					int index = rowText.indexOf('\n');
					if (index != -1) {
						
						String firstLine = rowText.substring(0, index);
						String secondLine = rowText.substring(index + 1);
						
						rowTextView.setText(firstLine);
						
						TextView smallView = new TextView(view.getContext());
						smallView.setText(secondLine);
						smallView.setTextSize(15);
						
						
						ViewGroup parent = (ViewGroup) rowTextView.getParent();
						parent.addView(smallView);
						parent.postInvalidate();
					}
				}
				
				ImageView iconView = (ImageView) view.findViewById(ViewIds.appbase_iv_icon);
				
				// Tinting the icon with the row's default text color makes it match the text;
				// applyTo skips tinting only when this color is 0.
				option.tintColor = textView.getTextColors().getDefaultColor();
				
				option.applyTo(iconView);
				
				optionButton.setOnClickListener(clickListener);
			}
		}
		
		if (displayRadioOptions) {
			Context context = optionsLayout.getContext();
			RadioGroup radioGroup = new RadioGroup(context);
			
			for (int i = 0, l = options.size(); i < l; i++) {
				PopupOption option = options.elementAt(i);
				
				RadioButton button = new RadioButton(context);
				// Radio rows use only option.text, so an option that has only textRes shows no
				// label here.
				button.setText(option.text);
				
				radioGroup.addView(button);
				if (option.checked) button.setChecked(true);
				
				button.setOnClickListener(clicked -> {
					// A click that leaves the button unchecked does nothing. The 250 ms delay lets
					// the checked state show before the popup closes and the action runs.
					if (!button.isChecked()) return;
					button.postDelayed(() -> {
						BaseView.removeOverlay(this);
						option.action.run();
					}, 250);
				});
			}
		
			optionsLayout.addView(radioGroup);
		}
		


		//----------------------//
		
		addButton.setOnClickListener(clickListener);
		addButton.setVisibility(GONE);
		refreshButton.setOnClickListener(clickListener);
		refreshButton.setVisibility(GONE);
		setOnClickListener(clickListener);
	}
	
	
}
