/*
 * Turns relative seeks into absolute ones on the controller's current player by scaling
 * milliseconds by 1000 against the source position in microseconds. For example, seekBackward(10)
 * from 2,000,000 seeks to 1,990,000. Requests do nothing while no player is loaded.
 */
package app.player;

import app.audio.playback.PlayerControls;
import app.audio.playback.SeekHost;

public class SeekHandler implements SeekHost
{
	public final PlayerController player;
	public final PlayerControls view;

	@Override
	public void seekForward(long milliseconds)
	{
		if(player.playback == null) return;

		player.playback.seekTo(player.playback.source.getPositionMicros() + milliseconds * 1000);
	}

	@Override
	public void seekBackward(long milliseconds)
	{
		if(player.playback == null) return;

		player.playback.seekTo(player.playback.source.getPositionMicros() + milliseconds * -1000);
	}

	public SeekHandler(PlayerController player, PlayerControls view)
	{
		this.player = player;
		this.view = view;
	}
}
