/*
 * Pauses the player on any focus loss and resumes it on a gain unless the user paused it; the
 * holder must be an AudioPlayer.PlayerServiceHolder.
 */
package app.audio.playback;

import android.media.AudioManager;

public class AudioFocusHandler implements AudioManager.OnAudioFocusChangeListener
{
	public final ServiceHolder holder;
	
	public AudioFocusHandler(ServiceHolder holder)
	{
		super();
		this.holder = holder;
	}

	@Override public void onAudioFocusChange(int focus)
	{
		// Negative focus values are the loss codes, both transient and permanent.
		if (focus < 0)
			((AudioPlayer.PlayerServiceHolder) this.holder).player.pause();
		else
		{
			final AudioPlayer player = ((AudioPlayer.PlayerServiceHolder) this.holder).player;
			// Focus coming back resumes playback only if pausedByUser is clear.
			if (player.pausedByUser)
				return;
			else
				player.play();
		}
	}
}
