/*
 * Marker type with no methods; the code that uses it casts it to UiCallback.
 */
package app.recorder;

public interface RecorderCallback
{
}
