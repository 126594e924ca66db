/*
 * Shared state for one conversion. The UI side sets the files, target format, dialog and
 * progressUpdater. ConvertThread reads them and writes progress, bytesWritten and the cancelled
 * and diskFull flags. showError drops the thread reference and the dialog before showing its
 * message.
 */
package app.convert;

import app.overlay.ProgressPopup;
import app.settings.theme.BaseView;

import java.io.File;
import java.text.DecimalFormat;

public abstract class ConvertTask
{
    public Thread thread;

    public File inputFile;
    public File outputFile;

    public long sampleRate;
    public int channels;
    public int bitsPerSample;
    public int bitrate;

    public ProgressPopup dialog;

    public volatile boolean cancelled;
    public boolean diskFull;

    public float progress;
    public Runnable progressUpdater;

    public static final DecimalFormat percentFormat = new DecimalFormat("0.0");

    public File tempFile;

    public long bytesWritten;


    public abstract void onCancel();

    public final void showError(String msg)
    {
        if(thread != null)
        {
            thread.interrupt();
            thread = null;
        }

        if(dialog != null)
        {
            BaseView.removeOverlay(dialog);
            dialog = null;
        }

        BaseView.runBackgroundTask(msg, null);
    }

    /**
     * Shows progress, a 0..1 fraction, as a percent with one decimal: 0.4567 gives "45.7%".
     */
    public void updateProgress()
    {
        dialog.setProgress(progress);
        dialog.setMessage( percentFormat.format(progress * 100.0f) + "%");
    }
}
