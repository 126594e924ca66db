/*
 * An about screen reused from the shared app info view, with the gp page, YouTube channel and
 * GitHub rows hidden so they take no space.
 */
package app.player;

import android.annotation.SuppressLint;
import android.view.View;

import app.settings.theme.AppInfoView;

import com.callelin.soundrecorderpro.R;

@SuppressLint("ViewConstructor")
public class AboutView extends AppInfoView {

    public AboutView() {
        findViewById(R.id.appbase_ll_gp_page).setVisibility(View.GONE);
        findViewById(R.id.appbase_ll_youtube_channel).setVisibility(View.GONE);
        findViewById(R.id.appbase_ll_github).setVisibility(View.GONE);
    }
}
