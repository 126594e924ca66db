/*
 * Common contract for the file writers: open() prepares the output, write() takes float samples
 * and returns how many were stored, finish() completes and closes the file, and the getters report
 * format, size and duration.
 */
package app.audio;

import android.net.Uri;

import app.documentfile.AppUtils;

import java.util.Locale;

public abstract class AudioRecorder {
    /**
     * Chooses the writer from the display name's extension, case-insensitively, and returns null
     * for names ending in neither .wav nor .m4a. The writer is not opened here.
     */
    public static AudioRecorder create(Uri fileUri, int sampleRate, int channels, int wavBitDepth, int aacBitrateKbps) throws Exception {
        AudioRecorder writer = null;
        if (fileUri == null) {
            throw new Exception("uri == null");
        }
        String name = AppUtils.getDisplayName(fileUri).toLowerCase(Locale.US);
        if (name.endsWith(".wav")) {
            writer = new WavFileWriter(fileUri, sampleRate, channels, wavBitDepth);
        } else if (name.endsWith(".m4a")) {
            writer = new AacFileWriter(fileUri, sampleRate, channels, aacBitrateKbps);
        }
        return writer;
    }

    public abstract long getBytesWritten();

    public abstract int getBitDepth();

    public abstract long getTimeUs();

    public abstract int getBitrate();

    public abstract int getChannels();

    public abstract int getSampleRate();

    public abstract Uri getUri();

    public abstract void finish();

    public abstract boolean isLimitReached();

    public abstract boolean open();

    public abstract int write(float[] inputSamples, int offset, int count, boolean swapChannels);
}
