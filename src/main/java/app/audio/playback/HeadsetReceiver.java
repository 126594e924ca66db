package app.audio.playback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Pauses the holder's player when a headset is unplugged; the sticky state delivered at
 * registration is ignored. holder must be an AudioPlayer.PlayerServiceHolder.
 */
public class HeadsetReceiver extends BroadcastReceiver
{
	public final ServiceHolder holder;

	public HeadsetReceiver(ServiceHolder holder)
	{
		this.holder = holder;
	}

	@Override public void onReceive(Context context, Intent intent)
	{
		// state 0 means unplugged
		if (isInitialStickyBroadcast() || intent.getIntExtra("state", -1) != 0)
			return;
		final AudioPlayer player = ((AudioPlayer.PlayerServiceHolder) holder).player;
		player.pause();
		player.pausedByUser = true;
	}
}
