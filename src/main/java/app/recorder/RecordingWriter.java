/*
 * Final stage of the capture chain. It collects per-frame samples into a buffer, and on each read
 * completion it measures peaks, writes the batch unless the session is paused, and posts file
 * name, duration, size, free space, state and levels to the view. When capture stops, it finishes
 * the file, adds the save folder's files to the recordings list, restores the interruption filter
 * and sets session.finished, which releases FinishWaiter.
 */
package app.recorder;

import android.os.Build;

import app.FormatUtils;
import app.audio.capture.CaptureListener;
import app.documentfile.AppUtils;
import app.dsp.PeakDetector;
import app.files.FileQueue;
import app.player.DoNotDisturb;
import app.settings.theme.BaseView;

import com.callelin.soundrecorderpro.R;

import java.io.File;
import java.util.Arrays;

public class RecordingWriter implements CaptureListener
{
	public final int channels;
	/**
	 * Holds one batch between onReadComplete calls, up to 1000000 floats; a longer batch makes the
	 * next store throw ArrayIndexOutOfBoundsException.
	 */
	public final float[] sampleBuffer;
	public int sampleCount, pendingCount, writeOffset;
	public int copyIndex;
	public final RecordingSession session;

	public RecordingWriter(RecordingSession session, int channels)
	{
		this.session = session;
		this.channels = channels;
		this.sampleBuffer = new float[1000000];
		this.sampleCount = 0;
	}

	@Override
	public void onBufferFull(float[] samples)
	{
		// Copies one value per channel per call, so every input array must hold at least that many.
		for(copyIndex=0; copyIndex < channels; copyIndex++)
			sampleBuffer[sampleCount++] = samples[copyIndex];
	}

	@Override
	public void onReadComplete()
	{
		// The batch moves to pendingCount and sampleCount restarts at 0, so the next batch fills
		// from the start of sampleBuffer.
		pendingCount = sampleCount;
		writeOffset = 0;
		sampleCount = 0;
		// An empty batch leaves the peaks and the view untouched.
		if(pendingCount == 0) return;

		// measure peak, used by recording level UI
		session.peaks = PeakDetector.measurePeak(sampleBuffer, 0, pendingCount, channels);
		// Storage writes with the swapChannels flag, so peaks are swapped here to match the written
		// channel order.
		if(channels == 2) // swap peaks when L/R are swapped
			if(session.gainFilter.swapChannels)
			{
				float temp = session.peaks.peakLeft;
				session.peaks.peakLeft = session.peaks.peakRight;
				session.peaks.peakRight = temp;
			}

		// While paused, the batch is measured and displayed but not written.
		if(!session.stopped) // still recording
		{
			final boolean swapChannels = session.gainFilter.swapChannels;
			final File file2Update = new File(session.storage.getUri().getPath());

			while(pendingCount > 0)
			{
				// Writes in chunks of at most 1024 samples: 3000 pending gives 1024, 1024, then
				// 952.
				int n = Math.min(pendingCount, 1024);
				// A negative result means failure: an error is shown, and the rest of the batch
				// and the view update below are skipped.
				int written = session.storage.write(sampleBuffer, writeOffset, n, swapChannels);
				if(written >= 0)
				{
					writeOffset += written;
					pendingCount -= written;
					// A short write gets one retry for the remainder after free space is
					// refreshed; anything still left is picked up by the outer loop.
					if(written < n) // partial write: refresh free space and retry the rest
					{
						AppUtils.updateFreeSpace(file2Update);
						written = session.storage.write(sampleBuffer, writeOffset, n - written, swapChannels);
						if(written >= 0)
						{
							writeOffset += written;
							pendingCount -= written;
						} else
						{
							RecordingSession.showError(session, R.string.err_cannot_write_output_file);
							return;
						}
					}
				} else
				{
					RecordingSession.showError(session, R.string.err_cannot_write_output_file);
					return;
				}
			}
		}

		RecorderView ui = session.ui;
		String fileName = session.storage.getUri().getLastPathSegment();
		ui.activity.runOnUiThread(() -> ui.showFileName(fileName));
		// getTimeUs is in microseconds, so dividing by 1000 gives the milliseconds passed to
		// formatTimestamp.
		String duration = FormatUtils.formatTimestamp(session.storage.getTimeUs() / 1000);
		ui.activity.runOnUiThread(() -> ui.showDuration(duration));
		String dataSize = FormatUtils.formatMegabytes(session.storage.getBytesWritten());
		ui.activity.runOnUiThread(() -> ui.showSize(dataSize));
		// Subtracts the bytes already written from the last measured free space.
		long freeSpace = AppUtils.getFreeSpace() - session.storage.getBytesWritten();
		String sFreeMB = FormatUtils.formatMegabytes(freeSpace);
		final String msg = BaseView.getString(R.string.available) + " " + sFreeMB;
		ui.activity.runOnUiThread(() -> ui.showFreeSpace(msg));
		if(session.stopped)
			ui.activity.runOnUiThread(ui::showStopped);
		else
			ui.activity.runOnUiThread(ui::showIdle);

		// Read after the writes on this thread, so the posted levels belong to this batch.
		float vuLeft = session.peaks.peakLeft;
		float vuRight = session.peaks.peakRight;
		ui.activity.runOnUiThread(() -> ui.setLevels(vuLeft, vuRight));
	}

	@Override
	public void onCaptureStopped()
	{
		// storage is set to null at the end of this block, so a second call skips finishing the
		// file.
		if(session.storage != null)
		{
			String path = session.storage.getUri().getPath();
			AppUtils.updateFreeSpace(new File(path));
			session.storage.finish();
			// the recordings list shows the finished file, and the segments before it, through its
			// own filter
			FileQueue list = session.settings.saveSettings.fileSink;
			// Adds every file in the list's root folder that passes its filter, not only this
			// recording.
			for(File f : AppUtils.filterByExtension(Arrays.asList(list.getRootDir().listFiles()), list.filter)) list.add(f);
			session.storage = null;
		}

		// restore the saved interruption filter
		if(DoNotDisturb.filterChanged && Build.VERSION.SDK_INT >= 23)
		{
			// Puts back the filter saved by startRecording; both flags are cleared below either
			// way.
			DoNotDisturb.nm.setInterruptionFilter(DoNotDisturb.prevFilter);
			DoNotDisturb.filterChanged = false;
		}
		DoNotDisturb.active = false;
		DoNotDisturb.filterChanged = false;

		AppUtils.updateFreeSpace(session.settings.saveSettings.saveFolder);
		// Checked after the save folder's free space is refreshed, so it reflects the finished
		// file.
		if(AppUtils.getFreeSpace() < 100000) RecordingSession.showError(session, R.string.err_disk_full);
		if(session.callback != null) ((UiCallback)session.callback).updateUi();
		// Set last, because FinishWaiter clears the controller's session as soon as it sees this
		// flag.
		session.finished = true;
	}
}
