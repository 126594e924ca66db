/*
 * Holds the service, headset receiver and focus listener that AudioPlayer registers on the first
 * block and releases in stop().
 */
package app.audio.playback;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.media.AudioManager;

public abstract class ServiceHolder
{
	public AudioManager.OnAudioFocusChangeListener focusListener;
	public BroadcastReceiver receiver;
	public Service service;
}
