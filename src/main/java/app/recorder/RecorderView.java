package app.recorder;

import android.app.Activity;
import android.widget.ImageButton;
import android.widget.TextView;

import app.player.LevelMeterView;

import com.callelin.soundrecorderpro.R;

/**
 * Holds the main screen's recorder views; call its methods on the UI thread.
 */
public class RecorderView
{
	public final Activity activity;
	public ImageButton recordButton;
	public TextView stateView, fileNameView, durationView, sizeView, freeSpaceView;
	public LevelMeterView levelLeft, levelRight;

	public RecorderView(Activity activity)
	{
		this.activity = activity;
	}

	// the record button offers pause while recording
	public void showRecording()
	{
		recordButton.setImageResource(R.drawable.ic_media_pause_2);
	}

	public void showPaused()
	{
		recordButton.setImageResource(R.drawable.ic_media_rec_2);
	}

	// writing goes on
	public void showIdle()
	{
		stateView.setText("");
	}

	// writing is stopped while the recording is paused
	public void showStopped()
	{
		stateView.setText(R.string.recorder_state_paused);
	}

	public void resetDisplay()
	{
		activity.runOnUiThread(() -> {
			fileNameView.setText("");
			durationView.setText("");
			sizeView.setText("");
			setLevels(0, 0);
		});
	}

	public void showFileName(String name)
	{
		fileNameView.setText(name);
	}

	public void showDuration(String duration)
	{
		durationView.setText(duration);
	}

	public void showSize(String size)
	{
		sizeView.setText(size);
	}

	public void showFreeSpace(String freeSpace)
	{
		freeSpaceView.setText(freeSpace);
	}

	public void setLevels(float left, float right)
	{
		levelLeft.set(left);
		levelRight.set(right);
	}
}
