/*
 * Decodes a compressed audio file into 16-bit PCM that is read out in byte blocks. MediaExtractor
 * pulls compressed samples from the first track, MediaCodec decodes them, and the decoded bytes
 * are queued in a PipeBuffer. readBytes takes bytes from that pipe and calls fillPipe when it
 * holds fewer than requested, so decoding is driven by reads on the caller's own thread.
 * seekToTime drops the decoder and the pipe and moves the extractor, and the next fill starts a
 * fresh decoder there. positionFrames counts the frames handed out and is set to Long.MAX_VALUE
 * once the stream runs dry.
 */
package app.audio;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;

import app.settings.theme.BaseView;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class MediaCodecSource extends AudioSource {
    public final MediaFormat format;
    public final String mimeType;
    public MediaExtractor extractor;
    /**
     * Holds one decoded output buffer before it is copied into the pipe; at 8,000,000 bytes it
     * matches the pipe's capacity.
     */
    public final byte[] pcmBuffer;
    public PipeBuffer pipe;
    public MediaCodec decoder;
    public ByteBuffer currentBuffer;
    /**
     * Filled by dequeueOutputBuffer; its flags after a drain decide whether the stream has ended.
     */
    public MediaCodec.BufferInfo bufferInfo;

    /**
     * Decodes until the pipe holds at least minBytes or the stream ends. The decoder is created
     * lazily, so after seekToTime drops it, decoding restarts from the extractor's new position.
     */
    public final void fillPipe(int minBytes) {
        try {
            if (decoder == null) {
                // A new decoder is configured from the container's track format each time the
                // previous one was dropped.
                decoder = MediaCodec.createDecoderByType(mimeType);
                decoder.configure(format, null, null, 0);
                decoder.start();
                bufferInfo = new MediaCodec.BufferInfo();
            }
            while (pipe.getAvailable() < minBytes) {
                boolean done = false;
                // feed one compressed sample to the decoder
                for (int i = 0; i < 1; i++) {
                    // A timeout of 0 makes this non-blocking; INFO_TRY_AGAIN_LATER means no input
                    // buffer is free yet, so the loop goes on to drain output instead.
                    int inputIndex = decoder.dequeueInputBuffer(0);
                    if (inputIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                        break;
                    }
                    if (inputIndex >= 0) {
                        ByteBuffer inputBuffer = decoder.getInputBuffer(inputIndex);
                        if (inputBuffer != null) {
                            // readSampleData returns a negative size when the extractor has no
                            // more samples.
                            int sampleSize = extractor.readSampleData(inputBuffer, 0);
                            if (sampleSize < 0) {
                                // An empty buffer carrying BUFFER_FLAG_END_OF_STREAM tells the
                                // decoder that input is exhausted.
                                decoder.queueInputBuffer(inputIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                break;
                            } else {
                                // The container timestamp is handed through with the sample;
                                // advance moves to the next sample only after this one is queued.
                                long time = extractor.getSampleTime();
                                decoder.queueInputBuffer(inputIndex, 0, sampleSize, time, 0);
                                extractor.advance();
                            }
                        }
                    }
                }
                // move decoded PCM into the pipe
                while (pipe.getAvailable() < minBytes) {
                    int outputIndex = decoder.dequeueOutputBuffer(bufferInfo, 0);
                    if (outputIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                        break;
                    } else if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        // The decoder's real output rate replaces the container's, and becomes 0
                        // if the key is missing.
                        sampleRate = getFormatInt(decoder.getOutputFormat(), MediaFormat.KEY_SAMPLE_RATE);
                    } else if (outputIndex >= 0) {
                        currentBuffer = decoder.getOutputBuffer(outputIndex);
                        if (currentBuffer != null) {
                            currentBuffer.position(bufferInfo.offset);
                            currentBuffer.limit(bufferInfo.offset + bufferInfo.size);
                            // available is the decoded byte count of this buffer.
                            int available = currentBuffer.remaining();
                            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 || bufferInfo.size == 0) {
                                // The whole buffer is copied out first, so the output buffer can
                                // be released right after the pipe write.
                                currentBuffer.get(pcmBuffer, 0, available);
                                // write in chunks no larger than the free space of the pipe
                                try {
                                    // offset tracks how far into pcmBuffer the copy has got; it
                                    // restarts at 0 for each output buffer.
                                    pipe.offset = 0;
                                    while (available > 0) {
                                        // Free space is capacity minus unread bytes. Keeping each
                                        // write within it means PipedOutputStream.write does not
                                        // have to wait for a reader, which here is this same
                                        // thread.
                                        pipe.chunkSize = pipe.capacity - pipe.input.available();
                                        if (available > pipe.chunkSize) {
                                            pipe.output.write(pcmBuffer, pipe.offset, pipe.chunkSize);
                                            pipe.output.flush();
                                            pipe.offset += pipe.chunkSize;
                                            available -= pipe.chunkSize;
                                        } else {
                                            pipe.output.write(pcmBuffer, pipe.offset, available);
                                            pipe.output.flush();
                                            available = 0;
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace(System.err);
                                }
                            }
                            decoder.releaseOutputBuffer(outputIndex, false);
                        }
                    }
                }
                // The end is recognised only when the last dequeued buffer's flags equal exactly
                // the end-of-stream flag.
                if (bufferInfo.flags == MediaCodec.BUFFER_FLAG_END_OF_STREAM) {
                    try {
                        // Closing the writer end lets reads return the remaining bytes and then
                        // -1.
                        pipe.output.close();
                    } catch (IOException e) {
                        e.printStackTrace(System.err);
                    }
                    decoder.stop();
                    decoder.release();
                    // With decoder null, a later fillPipe creates a fresh one.
                    decoder = null;
                    done = true;
                }
                if (done) {
                    return;
                }
            }
        } catch (Throwable th) {
            // Checked and unchecked throwables alike pass through unchanged, though fillPipe
            // declares none.
            throw rethrow(th);
        }
    }

    public MediaCodecSource(Uri uri) throws IOException {
        this.uri = uri;
        // The URI is opened as a file stream, whose descriptor and full length are handed to the
        // extractor.
        stream = (FileInputStream) BaseView.getActivity().getContentResolver().openInputStream(uri);
        extractor = new MediaExtractor();
        extractor.setDataSource(stream.getFD(), 0L, stream.getChannel().size());
        // Track 0 is taken as the audio track; its format supplies the MIME type, channels, sample
        // rate and duration.
        extractor.selectTrack(0);
        format = extractor.getTrackFormat(0);
        mimeType = format.getString(MediaFormat.KEY_MIME);
        // Missing keys read as 0 through getFormatInt.
        channels = getFormatInt(format, MediaFormat.KEY_CHANNEL_COUNT);
        sampleRate = getFormatInt(format, MediaFormat.KEY_SAMPLE_RATE);

        long duration = 0;
        try {
            duration = format.getLong(MediaFormat.KEY_DURATION);
        } catch (Exception e) {
            // duration unknown, keep 0
        }
        // durationUs stays 0 when the format has no duration.
        durationUs = duration;

        // Decoder output is read as 16-bit PCM, which fixes the bytes per frame used in readBytes.
        bitsPerSample = 16;
        pcmBuffer = new byte[8000000];
        pipe = new PipeBuffer(8000000);
        // Prefills at least 32 bytes, or up to the end of a shorter stream, so a decoder is
        // already running before the first read.
        fillPipe(32);
    }

    public static int getFormatInt(MediaFormat format, String key) {
        int value;
        try {
            // getInteger throws when the key is absent, and that turns into a return of 0.
            value = format.getInteger(key);
        } catch (Exception e) {
            return 0;
        }
        return value;
    }

    @Override
    public int readBytes(byte[] buffer, int offset, int length) {
        int available;
        try {
            available = pipe.getAvailable();
        } catch (Exception e) {
            e.printStackTrace(System.err);
            // An error reading the count gives -1, which is below any length, so a fill is tried.
            available = -1;
        }
        if (length > available) {
            try {
                // Asks fillPipe for length bytes in all, not length more.
                fillPipe(length);
            } catch (Exception e) {
                e.printStackTrace(System.err);
                // Decoding stops here. Closing the writer lets the read below return what is left
                // and then -1, instead of waiting for a write that only this thread could make.
                try {
                    pipe.output.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace(System.err);
                }
            }
        }

        try {
            // PipedInputStream.read returns what is buffered up to length, possibly fewer, and -1
            // once the writer is closed and the pipe is empty.
            available = pipe.input.read(buffer, offset, length);
        } catch (Exception e) {
            e.printStackTrace(System.err);
            available = -1;
        }

        if (available == -1) {
            // Long.MAX_VALUE marks the end of the stream for position readers; 0 bytes are
            // returned instead of -1.
            positionFrames = Long.MAX_VALUE;
            return 0;
        }
        // Bytes to frames: 4096 bytes of 16-bit stereo are 4096 / 2 / 2 = 1024 frames.
        positionFrames += available / (bitsPerSample / 8) / channels;
        return available;
    }

    @Override
    public long seekToTime(long timeUs) {
        // Dropping the decoder discards its queued input and output, which belong to the old
        // position.
        if (decoder != null) {
            decoder.stop();
            decoder.release();
            decoder = null;
        }
        // A fresh pipe discards decoded bytes from before the seek; its capacity stays at
        // 8,000,000 bytes.
        pipe = new PipeBuffer(pcmBuffer.length);
        if (extractor == null) {
            return timeUs;
        }
        // Seeking to the closest sync sample means the returned time can differ from the request:
        // a request of 5000000 µs with a sync sample at 4980000 µs returns 4980000.
        extractor.seekTo(timeUs, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
        long sampleTimeUs = extractor.getSampleTime();
        // -1 means there is no sample at that point, so the end (durationUs) is reported.
        return sampleTimeUs == -1 ? durationUs : sampleTimeUs;
    }

    @Override
    public void doClose() {
        // Releases codec, extractor and stream in that order, then zeroes durationUs.
        if (decoder != null) {
            decoder.stop();
            decoder.release();
            decoder = null;
        }
        if (extractor != null) {
            extractor.release();
            extractor = null;
        }
        try {
            stream.close();
        } catch (IOException e) {
            e.printStackTrace(System.err);
        }
        durationUs = 0;
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable is thrown as is; the RuntimeException
        // return type only lets callers write throw rethrow(th).
        throw (T) thrown;
    }
}
