/*
 * Reads PCM audio from a WAV file: the header is parsed once, readBytes hands out raw sample bytes
 * from the stream and tracks the frame position, and seekToTime jumps straight to a frame's byte
 * offset.
 */
package app.audio;

import android.net.Uri;

import app.settings.theme.BaseView;

import java.io.FileInputStream;

public class WavFileSource extends AudioSource {
    public final WavHeader header;
    public final int frameSize;

    public WavFileSource(Uri uri) throws Exception {
        this.uri = uri;
        stream = (FileInputStream) BaseView.getActivity().getContentResolver().openInputStream(uri);
        try {
            header = WavHeader.readHeader(stream);
        } catch (Exception e) {
            stream.close();
            throw e;
        }
        channels = header.channels;
        sampleRate = header.sampleRate;
        bitsPerSample = header.bitsPerSample;
        audioFormat = header.audioFormat;
        frameSize = header.blockAlign;
        durationUs = (header.durationMs * 1000);
    }

    @Override
    public long seekToTime(long timeUs) {
        long positionUs = timeUs;
        if (stream == null) {
            return positionUs;
        }
        if (header == null) {
            return positionUs;
        }
        try {
            // Example: 44100 Hz with 4-byte frames at 1500000 µs gives 66150 frames, 264600 bytes
            // past the header; converting back returns 1500000 µs, rounded down to a whole frame.
            long bytes = ((sampleRate * positionUs) / 1000000L) * frameSize;
            stream.getChannel().position(header.headerSize + bytes);
            positionUs = ((bytes / frameSize) * 1000000L) / sampleRate;
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }
        return positionUs;
    }

    @Override
    public int readBytes(byte[] buffer, int offset, int length) {
        int read = -1;
        try {
            read = stream.read(buffer, offset, length);
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }
        if (read == -1) {
            // At the end, the position is set from the header duration rounded to hundredths of a
            // second: 1234567 µs gives 123, times 441 frames at 44100 Hz, which is 54243 frames.
            long hundredths = (durationUs + 5000) / 10000;
            positionFrames = (hundredths * (sampleRate / 100));
            return 0;
        }
        positionFrames += read / (bitsPerSample / 8) / channels;
        return read;
    }

    @Override
    public void doClose() {
        try {
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        durationUs = 0;
    }
}
