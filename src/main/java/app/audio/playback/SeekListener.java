package app.audio.playback;

/**
 * Callback for a seek, given a position in microseconds.
 */
public interface SeekListener
{
	void onSeek(long positionMicros);
}
