/*
 * Owns the current audio player and the playlist behind the recordings screen. playUri or playFile
 * tears down any loaded player, records the URI in the playlist and opens a new player without
 * starting it. That player is wired to report progress to whatever controls are attached at
 * callback time. startPlayback then starts it on the player service's task queue. release and
 * playUri are where the player is dropped, leaving the field null, and the other methods check for
 * that.
 */
package app.player;

import app.documentfile.AppUtils;

import android.net.Uri;

import app.Playlist;
import app.audio.AudioSource;
import app.audio.playback.AudioPlayer;
import app.audio.playback.PlayerControls;
import app.audio.playback.PlayerStateListener;

import com.callelin.soundrecorderpro.PlayerService;

import java.io.File;

public class PlayerController
{
	/**
	 * Null whenever no source is loaded, including after a failed open.
	 */
	public AudioPlayer playback;

	public Uri[] uris;

	public PlaybackNotification listener;

	public boolean autoPlay = true;
	public final Playlist playlist = new Playlist();

	public PlayerControls controls;

	public int getPosition()
	{
		if(playback == null) return -1;

		Uri uri = playback.source.uri;

		return -1;
	}

	public Uri getCurrentUri()
	{
		if(playback == null) return null;
		return playback.source.uri;
	}

	public void release()
	{
		if(playback == null) return;

		playback.progressListener = null;
		playback.stateListener = null;
		playback.stop();
		playback.source.close();
		playback = null;
	}

	public void playUri(Uri uri)
	{
		if(playback != null)
		{
			playback.stop();
			playback.stop();
			playback.source.close();
			playback = null;
		}

		if(uri == null) return;

		// add the URI to the playlist unless it is already there
		boolean listed = false;
		// A linear scan with equals keeps each URI listed once, and here uris and names are
		// appended together.
		for(int i = 0, d = playlist.uris.size(); i < d; i ++)
		{
			if(playlist.uris.elementAt(i).equals(uri))
			{
				listed = true;
				break;
			}
		}

		if(!listed)
		{
			playlist.uris.add(uri);
			playlist.names.add(AppUtils.getDisplayName(uri));
		}

		AudioSource source = null;

		try
		{
			source = AudioSource.open(uri);
		}
		catch(Exception ex)
		{
			ex.printStackTrace(System.err);
		}

		// A source that failed to open leaves playback null, though the URI stays in the playlist.
		if(source == null) return;

		playback = new AudioPlayer(source);
		playback.bufferMs = 150;

		playback.stateListener = new PlayerControllerListener();

		playback.progressListener = positionMicros ->
		{
			if(controls != null)
			{
				controls.setPosition(positionMicros);
			}
		};
	}

	public void playFile(File file)
	{
		Uri uri = null;

		if(file != null) uri = Uri.fromFile(file);

		playUri(uri);
	}

	public void startPlayback()
	{
		if(playback == null) return;

		autoPlay = true;

		// The task reads the playback field when it runs. It resumes a paused player, rewinds and
		// starts one that has ended, and otherwise changes nothing.
		PlayerService.addTask(() ->
		{
			playback.serviceHolder.service = PlayerService.instance;

			if(playback.paused) playback.play();
			else if(playback.ended)
			{
				playback.seekTo(0);
				playback.start();
			}
		});
	}

	public void pause()
	{
		if(playback != null) playback.pause();
	}

	public void restart()
	{
		if(playback == null) return;

		playback.stop();
		playback.seekTo(0);
	}

	public class PlayerControllerListener implements PlayerStateListener
	{
		public final PlayerController controller = PlayerController.this;
	}
}
