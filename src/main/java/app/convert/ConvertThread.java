/*
 * Runs one conversion from task.inputFile to task.outputFile on its own thread. It checks both
 * files, then opens an AudioSource and a Resampler that maps the source's rate and channels to the
 * task's. It then writes either WAV through an AudioRecorder or AAC in an MPEG-4 container through
 * MediaCodec and MediaMuxer, chosen by the output extension. The loop stops at end of input, on
 * cancellation or when disk space runs low. Resources are then released and a done, stopped or
 * disk-full message is shown, each followed by task.onCancel. Errors before the loop are reported
 * through task.showError and end the thread.
 */
package app.convert;

import app.audio.AudioRecorder;
import app.audio.AudioSource;
import app.documentfile.AppUtils;
import app.settings.theme.BaseView;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.net.Uri;
import android.os.Build;

import com.callelin.soundrecorderpro.R;

import java.io.FileOutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Locale;

public class ConvertThread extends Thread
{
    // stop converting when less free space than this is left
    private static final long DISK_CRITICAL_BYTES = 10 * 1024 * 1024;

    public final ConvertTask task;



    public ConvertThread(ConvertTask task)
    {
        super();
        this.task = task;
    }



    @Override
    public void run()
    {
        // Cleared at the start so a cancel left from an earlier run does not stop this one at
        // once.
        task.cancelled = false;

        String ext = null;



        // CHECK USER INPUT
        {
            String error = null;

            if(task.inputFile == null || !task.inputFile.isFile() || !task.inputFile.canRead())
                error = BaseView.getString(R.string.err_cannot_read_input_file);
            // The output does not exist yet, so its folder must take a new file.
            else if(task.outputFile == null || task.outputFile.isDirectory() || !task.outputFile.getAbsoluteFile().getParentFile().canWrite())
                error = BaseView.getString(R.string.err_cannot_write_output_file);

            if(error == null)
            {
                // Only .wav and .m4a outputs pass, compared case-insensitively; once this check
                // passes, ext is non-null for the rest of run().
                ext = AppUtils.getExtension( task.outputFile.getName() );

                if(ext != null)
                    ext = ext.toLowerCase(Locale.US);

                if( ext == null || ( !ext.equals("wav") && !ext.equals("m4a") ) )
                    error = BaseView.getString(R.string.err_output_file_format);
            }

            if(error != null)
            {
                task.showError(error);
                // Returning ends the thread; nothing has been opened yet.
                return;
            }
        }



        // Holds one encoder input's worth of 16-bit PCM and caps it at 8192 bytes, which is 4096
        // samples.
        final byte[] convertBuffer = new byte[ 8192 ]; // for format conversion

        // Filled by dequeueOutputBuffer and kept between calls, so after TRY_AGAIN_LATER its flags
        // still describe the last output buffer.
        final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo(); // for m4a output



        // CREATE AUDIO SOURCE
        final AudioSource source;

        try {
            Uri uri = Uri.fromFile( task.inputFile );
            // open() rethrows checked exceptions without declaring them; catching Exception still
            // receives them at runtime, so an unsupported or unreadable file ends here.
            source = AudioSource.open(uri);
        }
        catch(Exception e)
        {
            e.printStackTrace(System.err);
            task.showError( BaseView.getString(R.string.err_input_file_format) );
            return;
        }



        // ABORT IF EMPTY
        final long durationUs = source.getDurationUs();

        // A zero duration is reported as a bad input format, after the source is closed.
        if(durationUs == 0)
        {
            source.close();
            task.showError( BaseView.getString(R.string.err_input_file_format) );
            return;
        }



        // CREATE RESAMPLER
        final Resampler resampler = new Resampler(task, source);

        resampler.inputRate = source.sampleRate;
        resampler.outputRate = task.sampleRate;
        resampler.inputChannels = source.channels;
        resampler.outputChannels = task.channels;



        // CREATE AUDIO ENCODER
        AudioRecorder rec = null;
        MediaMuxer muxer = null;
        MediaCodec encoder = null;
        FileOutputStream stream = null;

        try {
            if( ext.equals("m4a") )
            {
                // From API 26 the muxer takes a file descriptor from a stream that is kept so it
                // can be closed after the muxer; older versions take the path.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                {
                    stream = new FileOutputStream(task.outputFile);
                    muxer = new MediaMuxer( stream.getFD(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4 );
                }
                else
                {
                    String path = task.outputFile.getAbsolutePath();
                    muxer = new MediaMuxer( path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4 );
                }

                encoder = MediaCodec.createEncoderByType( android.media.MediaFormat.MIMETYPE_AUDIO_AAC );

                MediaFormat format = new MediaFormat();

                format.setString (android.media.MediaFormat.KEY_MIME, android.media.MediaFormat.MIMETYPE_AUDIO_AAC);
                format.setInteger(android.media.MediaFormat.KEY_CHANNEL_COUNT, resampler.outputChannels);
                format.setInteger(android.media.MediaFormat.KEY_SAMPLE_RATE, (int)resampler.outputRate);
                // task.bitrate is scaled by 1024, so 128 becomes 131,072 bits per second.
                format.setInteger(android.media.MediaFormat.KEY_BIT_RATE, task.bitrate * 1024);
                format.setInteger(android.media.MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);

                // Configured as an encoder with no surface or crypto, and started so the loop can
                // dequeue its buffers.
                encoder.configure( format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE );
                encoder.start();
            }
            else
            {
                Uri uri = Uri.fromFile( task.outputFile );

                rec = AudioRecorder.create(
                        uri,
                        (int)task.sampleRate,
                        task.channels,
                        task.bitsPerSample,
                        0
                );

                // A failed open becomes an exception so it shares the cleanup below.
                if( !rec.open() )
                    throw new Exception();
            }
        }
        catch(Exception e)
        {
            e.printStackTrace(System.err);
            // Releases only what was created before the failure; errors while closing are printed
            // so the error message is still shown.
            source.close();
            try {
                if(muxer != null) muxer.release();
                if(encoder != null) encoder.release();
                if(stream != null) stream.close();
            }
            catch (Exception e2) {
                e2.printStackTrace(System.err);
            }
            task.showError( BaseView.getString(R.string.err_convert_failed) );
            return;
        }



        // ENCODING LOOP

        int muxerAudioTrack = 0;

        try {
            // Refreshes the free-space figure before output grows; each loop pass compares it,
            // less task.bytesWritten, with DISK_CRITICAL_BYTES (10 MiB).
            AppUtils.updateFreeSpace(task.tempFile);
        }
        catch (Exception e) {
            e.printStackTrace(System.err);
        }

        encodeLoop:
        while(true)
        {
            // Below the margin both flags are set: cancelled leads to the stopped branch at the
            // end, and diskFull selects the disk-full message. Example: 50 MiB free with 45 MiB
            // written leaves 5 MiB, which stops the loop.
            if( AppUtils.getFreeSpace() - task.bytesWritten < DISK_CRITICAL_BYTES )
            {
                task.diskFull = true;
                task.cancelled = true;
                break;
            }



            // WAV path: cancellation is checked on each pass, and 1024 source frames are read,
            // resampled and written until the source returns 0 samples.
            if( !ext.equals("m4a") )
            {
                if(task.cancelled)
                    break;

                // 1024 source frames make at most 24576 output frames (8000 to 192000 Hz), which fit
                // the resampler's buffer.
                int numRead = resampler.source.readSamples(resampler.inputBuffer, 0, 1024 * resampler.inputChannels, false);

                if(numRead == 0) // no more samples
                    break;

                // resample returns the whole-frame sample count now in outputBuffer, which is the
                // length written.
                rec.write(resampler.outputBuffer, 0, (int) resampler.resample(numRead), false);
            }
            else
            {
                // m4a path: encoded output is drained with a 10 ms wait, and new input is fed only
                // when no output is ready, so output buffers are freed before more input goes in.
                // Status codes other than those handled below are ignored, and the drain loop
                // polls again.
                while(true) {
                    int index = encoder.dequeueOutputBuffer(info, 10000);

                    if(index == MediaCodec.INFO_TRY_AGAIN_LATER)
                    {
                        // Equality with END_OF_STREAM means the last dequeued output buffer
                        // carried just that flag, so the encoder has flushed its output and the
                        // whole loop ends.
                        if(info.flags == MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                            break encodeLoop;

                        // feed input to encoder

                        while(true)
                        {
                            long posUS = source.getPositionMicros();

                            // Progress is the source position over its duration: 30 s into a 120 s
                            // file gives 0.25, shown as 25.0% by progressUpdater on the UI thread.
                            task.progress = (float) posUS / durationUs;
                            BaseView.getActivity().runOnUiThread(task.progressUpdater);

                            int inputIndex = encoder.dequeueInputBuffer(10000);

                            // No free input buffer: leave the feed loop and go back to draining
                            // output.
                            if(inputIndex == MediaCodec.INFO_TRY_AGAIN_LATER)
                            {
                                break;
                            }
                            else if(inputIndex >= 0)
                            {
                                // At the end, or on cancel, an empty buffer with the end-of-stream
                                // flag is queued. The encoder then emits its remaining output and
                                // the flag that ends encodeLoop, so audio already encoded is still
                                // muxed after a cancel.
                                if(posUS >= durationUs || task.cancelled) // NO MORE DATA
                                {
                                    encoder.queueInputBuffer(inputIndex, 0, 0, posUS, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                    break;
                                }
                                else
                                {
                                    final ByteBuffer buff = encoder.getInputBuffer(inputIndex);

                                    if(buff != null)
                                    {
                                        final int capacity = buff.limit();
                                        final int numBytes = capacity > convertBuffer.length ? convertBuffer.length : capacity;

                                        // Source samples needed to fill numBytes of 16-bit output,
                                        // divided left to right, so truncation depends on this
                                        // order. Example: 8192 bytes, 44100→48000 Hz, stereo→mono:
                                        // 4096*44100/48000 = 3763, *2/1 = 7526. Rounded down to
                                        // whole source frames, so the next read starts on the left
                                        // channel: stereo→stereo 3763 becomes 3762. Capped at the
                                        // whole frames that fit the resampler's buffer: 192000 Hz
                                        // stereo→8000 Hz mono needs 98304 and reads 65536.
                                        final long numFrames = Math.min(numBytes / 2
                                                * resampler.inputRate
                                                / resampler.outputRate
                                                * resampler.inputChannels
                                                / resampler.outputChannels
                                                / resampler.inputChannels * resampler.inputChannels,
                                                resampler.inputBuffer.length / resampler.inputChannels * resampler.inputChannels);

                                        int convSize = 0;

                                        if (numFrames <= resampler.inputBuffer.length)
                                        {
                                            // The count is in samples across all channels; fewer
                                            // come back near the end of the source.
                                            final long numSamples = resampler.source.readSamples(resampler.inputBuffer, 0, (int) numFrames, false);

                                            final long writeSamples = resampler.resample(numSamples);

                                            for (int i = 0; i < writeSamples; i++) {
                                                float flVal = resampler.outputBuffer[i];

                                                // Clamped so scaling to 16 bits stays in range, then
                                                // stored low byte first: 0.5 gives 16383, bytes 0xFF
                                                // then 0x3F, and -1.0 gives -32766.
                                                if (flVal > 0.99999f) flVal = 0.99999f;
                                                if (flVal < -0.99999f) flVal = -0.99999f;

                                                int val = (int) (flVal * 32767.0f);

                                                convertBuffer[convSize++] = (byte) val;
                                                convertBuffer[convSize++] = (byte) (val >> 8);
                                            }
                                        }
                                        else
                                            convSize = -1; // does not fit into the resampler buffer

                                        buff.put(convertBuffer, 0, convSize);

                                        // The buffer is stamped with the source position read
                                        // before it was filled.
                                        encoder.queueInputBuffer(inputIndex, 0, convSize, posUS, 0);
                                    }
                                }
                            }
                        }

                        // After feeding, the drain loop is left too, so the next encodeLoop pass
                        // checks disk space again.
                        break;
                    }
                    else if(index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED)
                    {
                        // output format known
                        muxerAudioTrack = muxer.addTrack( encoder.getOutputFormat() );
                        // The muxer can start only once the track format is known, and must be
                        // started before writeSampleData. The index from addTrack is kept in
                        // muxerAudioTrack for those writes.
                        muxer.start();
                    }
                    else if(index >= 0)
                    {
                        // write encoded data
                        final ByteBuffer buff = encoder.getOutputBuffer(index);

                        // position and limit narrow the buffer to the encoded bytes that info
                        // reports; the cast calls these methods as declared on Buffer.
                        if(buff != null)
                        {
                            ((Buffer) buff).position(info.offset);
                            ((Buffer) buff).limit(info.offset + info.size);

                            if (((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) && (info.size != 0)) {
                                // codec config data is not written
                                encoder.releaseOutputBuffer(index, false);
                            }
                            else
                            {
                                // Only this branch adds to bytesWritten, so the disk check counts
                                // encoded m4a bytes; the WAV path leaves it unchanged.
                                task.bytesWritten += buff.remaining();
                                muxer.writeSampleData(muxerAudioTrack, buff, info);
                                encoder.releaseOutputBuffer(index, false);
                            }
                        }
                    }
                }
            }
        } // encode loop

        // Teardown order: source, then muxer stop and release and its stream, then encoder, then
        // recorder.
        source.close();

        if(muxer != null) {
            try {
                // stop can throw, for example when no output format arrived and the muxer was
                // never started, so the error is caught and release still runs.
                muxer.stop();
            }
            catch (Exception e) {
                e.printStackTrace(System.err);
            }
        }

        if(muxer != null)
            muxer.release();

        try {
            // Closed after release, since the muxer was writing through this stream's descriptor.
            if(stream != null)
                stream.close();
        }
        catch (Exception e) {
            e.printStackTrace(System.err);
        }

        if(encoder != null) {
            encoder.stop();
            encoder.release();
        }

        // The recorder is finished on every way out of the loop, including cancel and disk full.
        if(rec != null)
            rec.finish();



        try {
            // Refreshed again now that the output file is complete.
            AppUtils.updateFreeSpace(task.tempFile);
        }
        catch (Exception e) {
            e.printStackTrace(System.err);
        }



        // SHOW RESULTS

        if( task.cancelled )
        {
            // Each outcome removes the progress dialog first and passes task.onCancel as the
            // callback that runs after the message. The disk-full message goes through
            // runBackgroundTask; the other two go through runLoadingTask posted to the UI thread.
            BaseView.removeOverlay(task.dialog);

            if(task.diskFull)
            {
                BaseView.runBackgroundTask(
                    BaseView.getString(R.string.err_disk_full),
                    new Runnable() {
                        public void run() {
                            task.onCancel();
                        }
                    }
                );
            }
            else
            {
                final String msg = BaseView.getString(R.string.conversion_stopped);

                BaseView.activity.runOnUiThread(
                    new Runnable() {
                        public void run() {
                            BaseView.runLoadingTask(
                                msg,
                                new Runnable() {
                                    public void run() {
                                        task.onCancel();
                                    }
                                }
                            );
                        }
                    }
                );
            }
        }
        else
        {
            BaseView.removeOverlay(task.dialog);

            final String msg = BaseView.getString(R.string.conversion_done);

            BaseView.activity.runOnUiThread(
                new Runnable() {
                    public void run() {
                        BaseView.runLoadingTask(
                            msg,
                            new Runnable() {
                                public void run() {
                                    task.onCancel();
                                }
                            }
                        );
                    }
                }
            );
        }
    }
}
