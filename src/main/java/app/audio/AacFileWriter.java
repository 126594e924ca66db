/*
 * Encodes float sample blocks to AAC-LC with the platform MediaCodec and muxes the result into an
 * MPEG-4 file through MediaMuxer. open() must run first, because it opens the output, builds the
 * muxer and starts the encoder. Each write() turns samples into 16-bit PCM and queues them with a
 * timestamp derived from the bytes fed so far, then drains whatever compressed output is ready
 * into the muxer. finish() sends end-of-stream, drains the rest and releases muxer, encoder and
 * stream in that order. write, finish and the getters for the running counters are synchronized,
 * so the clock fields read consistently across threads.
 */
package app.audio;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.net.Uri;
import android.os.Build;

import app.documentfile.AppUtils;
import app.settings.theme.BaseView;

import java.io.FileOutputStream;
import java.nio.ByteBuffer;

public class AacFileWriter extends AudioRecorder {
    public FileOutputStream outputStream;
    public MediaCodec encoder;
    public MediaMuxer muxer;
    public final Uri uri;
    public final long sampleRate;
    public final int channels;
    public final int bitDepth;
    public final int bitrate;
    public final int bytesPerSample;
    /**
     * Bytes per frame across all channels at 16 bits: 2 for mono, 4 for stereo.
     */
    public final int bytesPerFrame;
    /**
     * PCM bytes per second of audio, the divisor that turns fed bytes into elapsed time; 44100 Hz
     * stereo gives 176400.
     */
    public final long bytesPerSecond;
    public byte[] pcmBuffer;
    public MediaCodec.BufferInfo bufferInfo;
    public int trackIndex;
    public long bytesWritten;
    public boolean limitReached;
    /**
     * inputBytes, elapsedMs and presentationTimeUs together form the encoder clock; each write
     * advances them by the bytes actually queued.
     */
    public long inputBytes;
    public long elapsedMs;
    public long presentationTimeUs;

    @Override
    public synchronized int write(float[] inputSamples, int offset, int count, boolean swapChannels) {
        int inputIndex;
        int length;
        // count is a number of samples across all channels, so 1024 stereo frames (2048 samples)
        // need 4096 bytes at two bytes each.
        int totalBytesToWrite = count * bytesPerSample;
        // The scratch array is reallocated only when the block size changes, so a steady block
        // size reuses one array.
        if (pcmBuffer == null) {
            pcmBuffer = new byte[totalBytesToWrite];
        } else if (pcmBuffer.length != totalBytesToWrite) {
            pcmBuffer = new byte[totalBytesToWrite];
        }
        AppUtils.encodePcm(inputSamples, offset, count, swapChannels, bitDepth, pcmBuffer);
        byte[] buffer = pcmBuffer;

        // Waits up to 12 ms (the timeout is in microseconds) for a free input buffer; if none
        // frees, this block is not queued and the clock below does not move, though count is still
        // returned.
        inputIndex = encoder.dequeueInputBuffer(12000L);
        if (inputIndex < 0) {
            length = 0;
        } else {
            ByteBuffer inputBuffer = encoder.getInputBuffer(inputIndex);
            inputBuffer.put(buffer);
            // The buffer is stamped with the time reached before its own bytes, so the first block
            // starts at 0 µs.
            encoder.queueInputBuffer(inputIndex, 0, buffer.length, presentationTimeUs, 0);
            length = buffer.length;
        }
        inputBytes = inputBytes + length;
        // Example: at 176400 bytes per second, 17640 bytes fed so far give 100 ms, so the next
        // block is stamped 100000 µs. The integer division truncates to whole milliseconds.
        elapsedMs = (inputBytes * 1000) / bytesPerSecond;
        presentationTimeUs = elapsedMs * 1000;
        // Output is drained after every input so compressed frames reach the muxer as they appear
        // and the encoder gets its output buffers back.
        length = drainEncoder();
        if (length == -1) {
            return 0;
        }
        // bytesWritten counts compressed bytes passed to the muxer, not PCM bytes fed in.
        bytesWritten += length;
        return count;
    }

    public AacFileWriter(Uri fileUri, int sampleRate, int channels, int bitrateKbps) {
        uri = fileUri;
        this.sampleRate = sampleRate;
        this.channels = channels;
        bitDepth = 16;
        bitrate = bitrateKbps;
        bytesPerSample = 2;
        // bitDepth is fixed at 16 here, so this is channels * 2.
        bytesPerFrame = channels * 16 / 8;
        bytesPerSecond = this.sampleRate * bytesPerFrame;
        limitReached = false;
        inputBytes = 0;
        elapsedMs = 0;
        presentationTimeUs = 0;
    }

    @Override
    public synchronized void finish() {
        try {
            // End-of-stream is sent and drained before the muxer stops, so the frames still inside
            // the encoder reach the file.
            sendEndOfStream();
            // A muxer that never started (no format or sample yet) throws here; the encoder and
            // the stream are released all the same.
            try {
                muxer.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            muxer.release();
            encoder.stop();
            encoder.release();
            // The stream is closed last; from API 26 the muxer writes through its file descriptor.
            outputStream.flush();
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getBitDepth() {
        return bitDepth;
    }

    @Override
    public synchronized long getTimeUs() {
        // Millisecond resolution, because the time is rebuilt from elapsedMs.
        return elapsedMs * 1000;
    }

    @Override
    public synchronized long getBytesWritten() {
        return bytesWritten;
    }

    @Override
    public int getBitrate() {
        return bitrate;
    }

    @Override
    public int getChannels() {
        return channels;
    }

    @Override
    public int getSampleRate() {
        return (int) sampleRate;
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
            // Mode "wt" opens for writing and truncates any existing content.
            outputStream = (FileOutputStream) BaseView.getActivity().getContentResolver().openOutputStream(uri, "wt");
            bytesWritten = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Output format 0 is the MPEG-4 container.
                muxer = new MediaMuxer(outputStream.getFD(), 0);
                outputStream.getChannel().position(0);
            } else {
                String path = null;
                if ("file".equalsIgnoreCase(uri.getScheme())) {
                    path = uri.getPath();
                }
                if (path == null) {
                    throw new Exception("could not get file path from uri");
                }
                muxer = new MediaMuxer(path, 0);
            }

            String mimeType = "audio/mp4a-latm";
            encoder = MediaCodec.createEncoderByType(mimeType);

            MediaFormat format = new MediaFormat();
            format.setString(MediaFormat.KEY_MIME, mimeType);
            format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, channels);
            format.setInteger(MediaFormat.KEY_SAMPLE_RATE, (int) sampleRate);
            // bitrate is taken as kilobits counted in 1024s: 128 gives 131072 bits per second.
            format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate * 1024);
            format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);

            // configure and start must come before any write(); bufferInfo is then shared by
            // drainEncoder and sendEndOfStream to read the flags of the last output buffer.
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            encoder.start();
            bufferInfo = new MediaCodec.BufferInfo();
            return true;
        } catch (Exception e) {
            // On any failure, whatever was already created is released and false is returned.
            e.printStackTrace(System.err);
            if (encoder != null) {
                encoder.release();
            }
            if (muxer != null) {
                muxer.release();
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception e2) {
                    e2.printStackTrace(System.err);
                }
            }
            return false;
        }
    }

    /**
     * Drains until no output appears within 1 ms. The track can be added and the muxer started
     * only on INFO_OUTPUT_FORMAT_CHANGED, which comes before the first data buffer.
     */
    public final int drainEncoder() {
        int totalBytesDrained = 0;
        int outputIndex;
        while (true) {
            // Waits at most 1 ms for each output buffer, so a drain ends soon after the encoder
            // stops producing.
            outputIndex = encoder.dequeueOutputBuffer(bufferInfo, 1000L);
            if (outputIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                return totalBytesDrained;
            }
            if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The track takes the encoder's output format, which carries the codec setup data;
                // that is why codec-config buffers are not written as samples below.
                trackIndex = muxer.addTrack(encoder.getOutputFormat());
                muxer.start();
            } else if (outputIndex >= 0) {
                ByteBuffer outputBuffer = encoder.getOutputBuffer(outputIndex);
                outputBuffer.position(bufferInfo.offset);
                outputBuffer.limit(bufferInfo.offset + bufferInfo.size);
                // Codec-config buffers are skipped unless empty; an empty buffer, such as one
                // carrying only the end-of-stream flag, is passed on.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 || bufferInfo.size == 0) {
                    muxer.writeSampleData(trackIndex, outputBuffer, bufferInfo);
                    totalBytesDrained += bufferInfo.size;
                }
                // Every dequeued buffer is released, written or not, so the encoder can reuse it.
                encoder.releaseOutputBuffer(outputIndex, false);
            }
        }
    }

    public synchronized int sendEndOfStream() {
        // Waits up to 1 ms for an input buffer to carry the flag; if none is free, -1 is returned
        // and nothing is flushed.
        int inputIndex = encoder.dequeueInputBuffer(1000L);
        if (inputIndex < 0) {
            return -1;
        }
        // The empty end-of-stream buffer takes the last clock value, so timestamps do not go
        // backwards.
        encoder.queueInputBuffer(inputIndex, 0, 0, presentationTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        // The encoder may take longer than one poll to flush, so draining goes on until the
        // buffer that carries the end-of-stream flag has come out.
        do {
            if (drainEncoder() == -1) {
                return -1;
            }
        } while ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0);
        return 0;
    }
}
