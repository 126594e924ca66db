/*
 * A help page that explains why a permission is needed. It has a title bar and help icon, with the
 * permission help layout inflated into its content area.
 */
package app.player;

import android.annotation.SuppressLint;
import android.widget.LinearLayout;

import app.settings.theme.TitleBarView;
import app.settings.theme.BaseView;

import com.callelin.soundrecorderpro.R;

@SuppressLint("ViewConstructor")
public class PermissionHelpDialog extends TitleBarView {

    public PermissionHelpDialog() {
        setTitle(R.string.why_is_this_required);
        setTitleIcon(R.drawable.ic_help_1);

        LinearLayout ll = findViewById(R.id.appbase_ll_content);
        LinearLayout.inflate(BaseView.getActivity(), R.layout.cv_help_permission_in_settings, ll);
    }
}
