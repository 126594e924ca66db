package app.audio.playback;

/**
 * Callback for a seek, given a time in milliseconds.
 */
public interface SeekListener
{
	void onSeek(long durationMs);
}
