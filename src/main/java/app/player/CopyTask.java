/*
 * Holds the state of one batch copy: the source URIs, their display names, and the destination. It
 * also holds the counters, cancel flag and first error, shared between CopyThread and its progress
 * popup.
 */
package app.player;

import android.net.Uri;

import app.overlay.ProgressPopup;

import com.callelin.soundrecorderpro.R;

import java.io.File;

public class CopyTask {
    public Uri[] uris;
    public String[] names;
    public File destDir;
    public long total = 0;
    public long copied = 0;
    public boolean cancelled = false;
    public String error = null;
    /**
     * When the popup's onPrepare runs, the task is flagged cancelled; CopyThread reads that flag
     * before each file.
     */
    public final ProgressPopup dialog = new ProgressPopup(R.string.title_copying) {
        @Override
        public void onPrepare() {
            CopyTask.this.cancelled = true;
        }
    };

    public final void updateProgress() {
        // Shows the copied fraction, e.g. 3 of 4 gives 0.75 and "3 / 4".
        dialog.setProgress( (float)copied / total );
        dialog.setMessage(copied + " / " + total);
    }
}
