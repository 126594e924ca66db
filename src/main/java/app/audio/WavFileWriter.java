/*
 * Writes float sample blocks as PCM into a WAV file. open() truncates the output and writes a
 * provisional header. Each write() appends encoded samples and updates the header's data size and
 * duration in memory. finish() writes the header again at offset 0 with the final sizes before
 * closing. Writes stop at the 32-bit size limit of the format.
 */
package app.audio;

import android.net.Uri;

import app.documentfile.AppUtils;
import app.settings.theme.BaseView;

import java.io.FileOutputStream;

public class WavFileWriter extends AudioRecorder {
    public final Uri uri;
    public final int bitDepth;
    public final WavHeader header;
    public final int blockAlign;
    public final int bytesPerSample;
    public FileOutputStream outputStream;
    public byte[] pcmBuffer;
    public long bytesWritten;
    public boolean limitReached;
    /**
     * The largest value a 32-bit unsigned size field holds; bytesWritten, which includes the
     * header, is checked against it.
     */
    public long maxDataBytes = 0xFFFFFFFFL;

    @Override
    public synchronized int write(float[] inputSamples, int offset, int count, boolean swapChannels) {
        // count is in samples over all channels, so at 16 bits each sample is 2 bytes.
        int totalBytesToWrite = count * bytesPerSample;
        // clamp to the WAV size limit, keeping whole frames
        if (bytesWritten + totalBytesToWrite > maxDataBytes) {
            totalBytesToWrite = (int) (maxDataBytes - bytesWritten);
            // Example: with 4-byte frames and 10 bytes left, 8 bytes (4 samples) are written; with
            // less than one frame left nothing is written and 0 is returned.
            totalBytesToWrite = (totalBytesToWrite / blockAlign) * blockAlign;
            count = totalBytesToWrite / bytesPerSample;
            limitReached = true;
            if (totalBytesToWrite == 0) {
                return 0;
            }
        }
        if (pcmBuffer == null) {
            pcmBuffer = new byte[totalBytesToWrite];
        } else if (pcmBuffer.length != totalBytesToWrite) {
            pcmBuffer = new byte[totalBytesToWrite];
        }
        AppUtils.encodePcm(inputSamples, offset, count, swapChannels, bitDepth, pcmBuffer);
        try {
            outputStream.write(pcmBuffer);
            header.dataSize = header.dataSize + totalBytesToWrite;
            // Duration follows the data size: 176400 bytes at a byte rate of 176400 is 1000 ms.
            header.durationMs = (header.dataSize * 1000) / header.byteRate;
            bytesWritten = bytesWritten + totalBytesToWrite;
            return count;
        } catch (Exception e) {
            limitReached = false;
            return 0;
        }
    }

    public WavFileWriter(Uri fileUri, int sampleRate, int channels, int bitDepth) {
        uri = fileUri;
        this.bitDepth = bitDepth;
        // Bit depth rounds up to whole bytes: 24 gives 3, 20 also gives 3, and the header then
        // declares 24 bits.
        bytesPerSample = (bitDepth + 7) / 8;
        header = new WavHeader(sampleRate, channels, bytesPerSample * 8);
        blockAlign = header.blockAlign;
        limitReached = false;
    }

    @Override
    public synchronized long getTimeUs() {
        return header.durationMs * 1000;
    }

    @Override
    public synchronized long getBytesWritten() {
        return header.dataSize + header.headerSize;
    }

    @Override
    public int getBitDepth() {
        return bitDepth;
    }

    @Override
    public int getBitrate() {
        return (int) ((header.sampleRate * bitDepth) / 1024);
    }

    @Override
    public int getChannels() {
        return header.channels;
    }

    @Override
    public int getSampleRate() {
        return (int) header.sampleRate;
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public synchronized boolean isLimitReached() {
        return limitReached;
    }

    @Override
    public boolean open() {
        try {
            outputStream = (FileOutputStream) BaseView.getActivity().getContentResolver().openOutputStream(uri, "wt");
            header.writeHeader(outputStream);
            // bytesWritten starts at the header size, so the limit check covers the whole file.
            bytesWritten = header.headerSize;
            return true;
        } catch (Exception e) {
            e.printStackTrace(System.err);
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception e2) {
                    e2.printStackTrace(System.err);
                }
                outputStream = null;
            }
            return false;
        }
    }

    // rewrites the header with the final sizes before closing
    @Override
    public synchronized void finish() {
        try {
            // The channel goes back to offset 0 so the header overwrites the provisional one; the
            // stream is closed even if this fails.
            outputStream.getChannel().position(0);
            header.writeHeader(outputStream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AppUtils.closeQuietly(outputStream);
        }
    }
}
