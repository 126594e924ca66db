/*
 * Builds the About screen once, in the constructor, from the appbase_cv_about layout and the
 * static values in LibraryInfo. LibraryInfo.setVersion and addLibrary must therefore run before an
 * AppInfoView is created, and later changes do not reach a view that already exists.
 */
package app.settings.theme;

import android.annotation.SuppressLint;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.LayoutIds;
import app.StringIds;
import app.ViewIds;

import java.text.DateFormat;
import java.util.Date;

/**
 * About screen: app name, version with build date, package and the libraries used; the
 * open-source row opens the licence.
 */
@SuppressLint("ViewConstructor")
public class AppInfoView extends BaseView {
	public AppInfoView() {
		inflater.inflate(LayoutIds.appbase_cv_about, this);

		((TextView) findViewById(ViewIds.appbase_tv_app_name)).setText(StringIds.app_name);
		// buildTime is read as milliseconds since the epoch and formatted in the default locale's
		// date style, so version "2.0" is shown as "2.0 (" plus that date plus ")".
		String buildDate = DateFormat.getDateInstance().format(new Date(LibraryInfo.buildTime));
		((TextView) findViewById(ViewIds.appbase_tv_app_version)).setText(LibraryInfo.version + " (" + buildDate + ")");
		((TextView) findViewById(ViewIds.appbase_tv_app_package)).setText(getActivity().getPackageName());

		LinearLayout libraries = findViewById(ViewIds.appbase_ll_content);
		// Adds one plain TextView per library, in the order addLibrary added them; an empty list
		// leaves the area empty.
		for (String library : LibraryInfo.libraries) {
			TextView tv = new TextView(getActivity());
			tv.setText(library);
			libraries.addView(tv);
		}
		// Each click builds and shows a new LicenseView.
		findViewById(ViewIds.appbase_tv_app_uses_open_source_libs).setOnClickListener(v -> new LicenseView().show());
	}
}
