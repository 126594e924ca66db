package app.player;

import android.net.Uri;

import app.overlay.ProgressPopup;

import com.callelin.soundrecorderpro.R;

import java.io.File;

/**
 * Holds the state of one batch move: the files, the destination URI, counters, a cancel flag and
 * the first error. Its progress popup sets the cancel flag when onPrepare runs.
 */
public class MoveTask {
    public Uri destUri;
    public File[] files;
    public long total = 0;
    public long moved = 0;
    public boolean cancelled = false;
    public String error = null;
    public final ProgressPopup dialog = new ProgressPopup(R.string.title_moving) {
        @Override
        public void onPrepare() {
            MoveTask.this.cancelled = true;
        }
    };

    public final void updateProgress() {
        // The fraction is moved over total, e.g. 1 of 5 shows 0.2 and "1 / 5".
        dialog.setProgress( (float)moved / total );
        dialog.setMessage(moved + " / " + total);
    }
}
