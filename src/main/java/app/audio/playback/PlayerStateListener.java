/*
 * Has no methods; AudioPlayer casts instances to PlayerControllerListener to reach the controller.
 */
package app.audio.playback;

public interface PlayerStateListener
{
}
