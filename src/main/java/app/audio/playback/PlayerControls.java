/*
 * Holds the playback panel's views and turns button clicks into play, pause, seek and close
 * actions on the controller reached through a SeekHost cast to SeekHandler. It also keeps the time
 * label and seek bar in step with position and duration. setDuration should run before
 * setPosition, because setPosition clamps to durationUs and appends the total-time text that
 * setDuration builds. Display changes are posted with runOnUiThread, so the update methods can be
 * called from any thread. The constructor starts with the panel and stop button hidden, and with
 * the parents of the 1 s and 100 ms buttons gone.
 */
package app.audio.playback;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import app.FormatUtils;
import app.player.PlayerController;
import app.player.SeekHandler;

public class PlayerControls
{
	public final Activity activity;
	public final View panel, stopButton, playButton, rewind10Button, rewind100msButton, rewind1Button, rewind60Button,
		forward1Button, forward10Button, forward60Button, forward100msButton;
	public final SeekBar seekBar;
	public final TextView timeText;
	public final Drawable playIcon, pauseIcon;
	/**
	 * Formatted total time built by setDuration; setPosition appends it after the current
	 * position.
	 */
	public String totalTimeText;
	/**
	 * Both are in microseconds; setPosition stores positionUs only after clamping it to
	 * 0..durationUs.
	 */
	public long positionUs, durationUs;
	/**
	 * Selects the formatter for both texts when they are built, so a change shows only after the
	 * next setDuration or setPosition call.
	 */
	public boolean showRemaining;

	public PlayerControls(Activity activity,
	                      int playIconResId,
	                      int pauseIconResId,
	                      View seekBar,
	                      View timeText,
	                      View panel,
	                      View rewind60Button,
	                      View rewind10Button,
	                      View rewind1Button,
	                      View rewind100msButton,
	                      View playButton,
	                      View forward100msButton,
	                      View forward1Button,
	                      View forward10Button,
	                      View forward60Button,
	                      View stopButton)
	{
		this.activity = activity;
		this.playIcon = activity.getResources().getDrawable(playIconResId, null);
		this.pauseIcon = activity.getResources().getDrawable(pauseIconResId, null);
		// The seek bar and time text arrive as plain View and are cast here, so passing the wrong
		// widget fails at construction with ClassCastException.
		this.seekBar = (SeekBar) seekBar;
		this.timeText = (TextView) timeText;
		this.panel = panel;
		this.rewind60Button = rewind60Button;
		this.rewind10Button = rewind10Button;
		this.rewind1Button = rewind1Button;
		this.rewind100msButton = rewind100msButton;
		this.playButton = playButton;
		this.forward100msButton = forward100msButton;
		this.forward1Button = forward1Button;
		this.forward10Button = forward10Button;
		this.forward60Button = forward60Button;
		this.stopButton = stopButton;

		// Hides the stop button and panel; null views are skipped.
		setControlsVisible(false);

		showRemaining = false;

		// by default show only 10s, 60s controls
		for (View view : new View[] {forward1Button, forward100msButton, rewind1Button, rewind100msButton})
			if (view != null)
			{
				// The parent is hidden, not the button itself, so everything that parent holds
				// disappears with it.
				View parent = (View) view.getParent();
				if (parent != null) parent.setVisibility(View.GONE);
			}
	}

	/**
	 * Matches view by identity against each held button, and the first match wins; a view that
	 * matches none does nothing. seekHost must be a SeekHandler, because every matching branch
	 * casts it.
	 */
	public void onButtonClick(SeekHost seekHost, View view)
	{
		if (view == null) return;

		if (view == playButton)
		{
			// Play acts as a toggle. When paused it resumes with play, when ended it restarts with
			// start, and otherwise it pauses and sets pausedByUser. Nothing happens while playback
			// is null.
			AudioPlayer player = ((SeekHandler) seekHost).player.playback;
			if (player != null)
			{
				if (player.paused) player.play();
				else if (player.ended) player.start();
				else {
					player.pause();
					player.pausedByUser = true;
				}
			}
		}
		else if (view == panel)
		{
			// Panel and stop do the same thing: pause the controller, then release the
			// SeekHandler's view.
			PlayerController controller = ((SeekHandler) seekHost).player;
			controller.pause();
			((SeekHandler) seekHost).view.release();
		}

		else if (view == rewind60Button)  ((SeekHandler) seekHost).seekBackward(60000);
		else if (view == rewind10Button)  ((SeekHandler) seekHost).seekBackward(10000);
		else if (view == rewind1Button)   ((SeekHandler) seekHost).seekBackward(1000);
		else if (view == rewind100msButton) ((SeekHandler) seekHost).seekBackward(100);

		else if (view == forward100msButton) ((SeekHandler) seekHost).seekForward(100);
		else if (view == forward1Button)    ((SeekHandler) seekHost).seekForward(1000);
		else if (view == forward10Button)   ((SeekHandler) seekHost).seekForward(10000);
		else if (view == forward60Button)   ((SeekHandler) seekHost).seekForward(60000);

		else if (view == stopButton)
		{
			PlayerController controller = ((SeekHandler) seekHost).player;
			controller.pause();
			((SeekHandler) seekHost).view.release();
		}
	}

	public void showPauseIcon()
	{
		// playButton must be an ImageButton; the cast runs on the UI thread when the runnable
		// executes.
		activity.runOnUiThread(() -> ((ImageButton)playButton).setImageDrawable(pauseIcon));
	}

	public void showPlayIcon()
	{
		activity.runOnUiThread(() -> ((ImageButton)playButton).setImageDrawable(playIcon));
	}

	public void release()
	{
		throw new NullPointerException();
	}

	public void setControlsVisible(boolean visible)
	{
		if (visible)
		{
			if (stopButton != null) stopButton.setVisibility(View.VISIBLE);
			if (panel != null) panel.setVisibility(View.VISIBLE);
		} else
		{
			if (stopButton != null) stopButton.setVisibility(View.GONE);
			if (panel != null) panel.setVisibility(View.GONE);
		}
	}

	public void setDuration(final long durationUs)
	{
		this.durationUs = durationUs;
		// Rounds to the nearest millisecond: 1499 µs gives 1 ms, 1500 µs gives 2 ms.
		long timeMs = (durationUs + 500) / 1000;
		// Uses the same formatter choice as setPosition, so the two halves of the label match.
		totalTimeText = showRemaining? FormatUtils.formatTimestampOptionalHours(timeMs) : FormatUtils.formatShortTime(timeMs);
		// The seek bar counts 10 ms steps, rounded: 125000 µs gives a max of 13.
		activity.runOnUiThread(() -> this.seekBar.setMax((int)((durationUs+5000)/10000)));
	}

	public void setPosition(long positionUs)
	{
		// Clamped to 0..durationUs; while durationUs is still 0 every position shows as 0.
		if(positionUs < 0)
			positionUs = 0;
		else if(positionUs > durationUs)
			positionUs = durationUs;
		this.positionUs = positionUs;

		// Rounds to the nearest millisecond, as setDuration does.
		long timeMs = (this.positionUs + 500) / 1000;
		final String time = (showRemaining? FormatUtils.formatTimestampOptionalHours(timeMs) : FormatUtils.formatShortTime(timeMs)) + " / " + totalTimeText;
		// positionUs is read again inside the runnable, so if a later setPosition call happens
		// before this runs, the bar shows the newer value.
		activity.runOnUiThread(() ->
		{
			// Uses the same 10 ms step rounding as setMax: 2504000 µs gives a progress of 250.
			this.seekBar.setProgress((int)((this.positionUs + 5000)/10000));
			this.timeText.setText(time);
		});
	}

}
