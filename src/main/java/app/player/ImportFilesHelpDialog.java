/*
 * A help page for importing files, with a title bar and an inflated help layout. The layout shows
 * the recordings folder path under the app's files directory, so the user knows where to put
 * files.
 */
package app.player;

import app.documentfile.AppUtils;

import android.annotation.SuppressLint;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.TextBuilder;
import app.settings.theme.TitleBarView;
import app.settings.theme.BaseView;

import com.callelin.soundrecorderpro.R;

@SuppressLint("ViewConstructor")
public class ImportFilesHelpDialog extends TitleBarView {

    public ImportFilesHelpDialog() {
        // The title is the import string, a " - " separator, then the help string, joined through
        // TextBuilder.
        String title = TextBuilder.of(TextBuilder.appendResString(R.string.title_import, new StringBuilder(), " - ")).append(BaseView.getString(R.string.title_help)).toString();
        setTitle(title);
        setTitleIcon(R.drawable.ic_help_1);

        LinearLayout ll = findViewById(R.id.appbase_ll_content);
        // The help layout is inflated into the title bar's content container, so the path TextView
        // only exists after this call.
        LinearLayout.inflate(BaseView.getActivity(), R.layout.cv_help_import_files, ll);

        TextView tvDirPath = findViewById(R.id.tv_dir_path);
        // Shows the path in double quotes, ending in "/recordings".
        tvDirPath.setText(TextBuilder.of("\"").append( AppUtils.getFilesDirPath() ).append("/recordings\"").toString());
    }
}
