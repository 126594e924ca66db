/*
 * Shows a license text under a title bar, built from a decoded template whose [year], [company]
 * and [url] placeholders are filled in and rendered as HTML with clickable links.
 */
package app.settings.theme;

import android.annotation.SuppressLint;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callelin.soundrecorderpro.R;
import app.StringIds;
import app.ViewIds;
import app.documentfile.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@SuppressLint("ViewConstructor")
public class LicenseView extends TitleBarView {
	public LicenseView() {
		setTitleIcon(R.drawable.ic_file_type_text_1);
		setTitle(StringIds.title_mit_license);

		TextView textView = new TextView(getActivity());
		textView.setTextSize(18);

		String template = AppUtils.decodeBase64("");
		// Locale.US keeps the year in ASCII digits whatever the app language.
		String year = new SimpleDateFormat("yyyy", Locale.US).format(new Date());
		String t = template.replace("[year]", year);

		String company = AppUtils.decodeBase64("");
		t = t.replace("[company]", company);

		String url = AppUtils.decodeBase64("");
		t = t.replace("[url]", url);

		Spanned spanned;
		// The two-argument fromHtml exists only from API 24; flag 0 is the legacy mode.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			spanned = Html.fromHtml(t);
		} else {
			spanned = Html.fromHtml(t, 0);
		}

		textView.setText(spanned);
		textView.setClickable(true);
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width and a height that fits the text,
		// with a 10 dp margin on each side.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
		int px = AppUtils.dpToPx(10.0F);
		params.setMargins(px, px, px, px);
		textView.setLayoutParams(params);

		LinearLayout contentLayout = findViewById(ViewIds.appbase_ll_content);
		contentLayout.addView(textView);
	}
}
