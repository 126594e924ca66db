/*
 * Turns user drags of a seek bar into seeks on the player. Each progress unit is multiplied by
 * 10000 to get microseconds, so one unit is 10 ms. Changes that do not come from the user are
 * ignored.
 */
package app.audio.playback;

import android.widget.SeekBar;

import app.player.SeekHandler;

public class SeekBarListener implements SeekBar.OnSeekBarChangeListener
{
	public final SeekHost player;
		
	public SeekBarListener(PlayerControls controls, SeekHost player)
	{
		this.player = player;
	}

	@Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		if (fromUser)
		{
			// Example: progress 250 becomes 2,500,000 µs, which is 2.5 s.
			long position = progress;
			AudioPlayer audioPlayer = ((SeekHandler) player).player.playback;
			if (audioPlayer != null)
				audioPlayer.seekTo(position * 10000L);
		}
	}

	@Override public void onStartTrackingTouch(SeekBar barView) { }
	@Override public void onStopTrackingTouch(SeekBar barView) { }
}
