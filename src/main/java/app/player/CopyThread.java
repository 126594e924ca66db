/*
 * Copies each source URI from a CopyTask into its destination directory on a worker thread. It
 * reads through the activity's ContentResolver and keeps the original file name when it is free.
 * Files are handled in order; the loop stops early on cancel or the first failure. After each file
 * it raises the count and refreshes the popup. When the loop ends it removes the popup, runs
 * onFinished on this same thread, and passes any error to BaseView.runBackgroundTask.
 */
package app.player;

import app.documentfile.AppUtils;

import android.content.ContentResolver;
import android.net.Uri;

import app.settings.theme.BaseView;

import com.callelin.soundrecorderpro.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CopyThread extends Thread {
    public final CopyTask task;
    public final Runnable onFinished;

    @Override
    public void run() {
        if(task.uris == null) {
            task.error = BaseView.getString(R.string.err_no_files_to_copy);
        }
        else {
            for(int i = 0; i < task.uris.length; i++) {
                if(task.cancelled) break;

                Uri sourceUri = task.uris[i];
                // Only the last path part of the stored name is used, so the copy always goes
                // directly into destDir.
                String originalName = new File(task.names[i]).getName();
                File destDir = task.destDir;
                File f = new File(destDir, originalName);
                String name = originalName;
                // pick a free name in the destination directory
                while(f.exists()) {
                    // Each retry asks AppUtils for a new candidate from the original name and the
                    // last one tried.
                    name = AppUtils.nextFileName(originalName, name);
                    f = new File(destDir, name);
                }
                try {
                    // Refuses a target whose canonical parent is not destDir itself; the resulting
                    // IOException is reported like any other create failure.
                    if(!isDirectChild(destDir, f)) throw new IOException();
                    ContentResolver cr = BaseView.getActivity().getContentResolver();
                    try(InputStream in = cr.openInputStream(sourceUri); FileOutputStream out = new FileOutputStream(f)) {
                        AppUtils.copyStream(in, out);
                    }
                }
                catch(Exception e) {
                    task.error = BaseView.getString( R.string.err_file_create_failed );
                    break;
                }
                task.copied++;
                task.updateProgress();

                if(task.error != null) break;
            }
        }

        BaseView.removeOverlay(task.dialog);
        onFinished.run();
        if(task.error != null) {
            BaseView.runBackgroundTask(task.error, null);
        }
    }

    /**
     * Canonical paths make both sides comparable after resolving symlinks and "..".
     */
    private static boolean isDirectChild(File dir, File f) throws IOException {
        File parent = f.getCanonicalFile().getParentFile();
        return parent != null && parent.equals(dir.getCanonicalFile());
    }

    public CopyThread(CopyTask task, Runnable onFinished) {
        this.task = task;
        this.onFinished = onFinished;
    }
}
