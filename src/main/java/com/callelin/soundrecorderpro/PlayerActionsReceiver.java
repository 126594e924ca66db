/*
 * Turns notification broadcast actions into calls on the controller of the running PlayerService.
 * A null action, an unknown action or an absent service does nothing.
 */
package com.callelin.soundrecorderpro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.audio.playback.AudioPlayer;
import app.player.PlayerController;

public class PlayerActionsReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action == null) return;
		PlayerController controller = PlayerService.getPlayer();
		if (controller == null) return;
		
		switch (action) {
			
			case "ACTION_PLAY" -> controller.startPlayback();
			// Does nothing when no player exists. The flag is set right after the pause.
			case "ACTION_PAUSE" -> {
				AudioPlayer player = controller.playback;
				if (player != null) {
					player.pause();
					player.pausedByUser = true;
				}
			}
			// Stop restarts the controller and leaves the service running.
			case "ACTION_STOP" -> {
				controller.restart();
			}
		}
	}
}
