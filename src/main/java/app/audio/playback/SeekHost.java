package app.audio.playback;

/**
 * Moves the playback position by a number of milliseconds.
 */
public interface SeekHost
{
	void seekForward(long milliseconds);
	void seekBackward(long milliseconds);
}
