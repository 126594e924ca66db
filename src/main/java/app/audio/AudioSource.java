/*
 * Base for decoded audio inputs. open() picks a concrete subclass from the file name's extension.
 * Subclasses fill the format fields, supply raw little-endian PCM through readBytes and
 * positioning through seekToTime, and readSamples turns those bytes into interleaved floats. The
 * public methods with bodies are synchronized on the instance, so a read cannot interleave with a
 * seek from another thread. seek stores the position as frames and getPositionMicros converts it
 * back, both through sampleRate.
 */
package app.audio;

import android.net.Uri;

import app.documentfile.AppUtils;
import app.settings.theme.BaseView;

import java.io.FileInputStream;
import java.util.Locale;

public abstract class AudioSource
{
    /**
     * Scratch area that readBytes fills for readSamples; maxSamples times bitsPerSample/8 bytes
     * has to fit in its 8,000,000 bytes.
     */
    public final byte[] buffer = new byte[8000000];

    public abstract long seekToTime(long timeUS);
    public abstract int readBytes(byte[] data, int pos, int numBytes);

    /**
     * Per-call scratch state of readSamples, held in fields; synchronization keeps two calls from
     * using it at once.
     */
    public int bytePos;
    public int channelSign;
    public float sampleFloat;

    public int sampleValue;
    public int sampleIndex;

    public Uri uri;

    public long sampleRate;
    public int channels;
    public int bitsPerSample;

// DATA FORMAT
// 1   - PCM INTEGER
// 3   - PCM FLOAT
    public int audioFormat;

    public long durationUs;
    /**
     * Position in frames, set by seek; getPositionMicros treats Long.MAX_VALUE here as the end.
     */
    public long positionFrames;

    public FileInputStream stream;



    /**
     * maxSamples counts samples across all channels.
     * Output starts at f[pos]; the return value is samples converted, 0 at end.
     */
    public synchronized int readSamples(float[] f, int pos, int maxSamples, boolean swapChannels)
    {
        final int numBytes = maxSamples * (bitsPerSample / 8);
        // The bytes actually read are turned back into whole samples, so a short read near the end
        // yields fewer samples and a 0-byte read returns 0.
        final int numSamples = readBytes(buffer, 0, numBytes) / (bitsPerSample / 8);

        channelSign = 0;

        // With swapChannels each pair trades places: sample 0 lands at f[pos+1] and sample 1 at
        // f[pos]. Without it channelSign stays 0 and the order is kept.
        if (swapChannels)
            channelSign = 1;

        for (sampleIndex = 0; sampleIndex < numSamples; sampleIndex++)
        {
            sampleValue = 0;

            if(bitsPerSample == 32)
            {
                // 32-BIT

                bytePos = sampleIndex * 4;

                // The bytes are assembled low byte first, so the top byte's sign bit becomes the
                // int's sign. Integer samples are scaled by 2^31 into -1..1, and float samples
                // reuse the bit pattern.
                sampleValue = (sampleValue + (buffer[bytePos + 3] & 0xFF)) << 8;
                sampleValue = (sampleValue + (buffer[bytePos + 2] & 0xFF)) << 8;
                sampleValue = (sampleValue + (buffer[bytePos + 1] & 0xFF)) << 8;
                sampleValue = (sampleValue + (buffer[bytePos] & 0xFF));

                if(audioFormat == 3) // FLOAT
                    sampleFloat = Float.intBitsToFloat(sampleValue);
                else // INTEGER
                    sampleFloat = (float)sampleValue / 2147483648.0f;
            }
            else if(bitsPerSample == 24)
            {
                // 24-BIT

                bytePos = sampleIndex * 3;

                // The three bytes fill the top 24 bits and the arithmetic shift back sign-extends
                // them; bytes 00 00 80 give 0x80000000 >> 8 = -8388608, which scales to -1.0.
                sampleValue = (sampleValue + (buffer[bytePos + 2] & 0xFF)) << 8;
                sampleValue = (sampleValue + (buffer[bytePos + 1] & 0xFF)) << 8;
                sampleValue = (sampleValue + (buffer[bytePos] & 0xFF)) << 8;
                sampleValue >>= 8;

                sampleFloat = (float)sampleValue / 8388608.0f;
            }
            else if(bitsPerSample == 16)
            {
                // 16-BIT

                bytePos = sampleIndex * 2;

                // Shifting left and then right by 16 sign-extends the value, so 0xFFFF becomes -1,
                // about -0.00003.
                sampleValue = (sampleValue + (buffer[bytePos + 1] & 0xFF)) << 8;
                sampleValue = (sampleValue + (buffer[bytePos] & 0xFF));
                sampleValue <<= 16;
                sampleValue >>= 16;

                sampleFloat = (float)sampleValue / 32768.0f;
            }
            else if(bitsPerSample == 8)
            {
                // 8-BIT

                sampleValue = buffer[sampleIndex] & 0xFF;

                // 8-bit PCM is unsigned with 128 as silence, so 0 maps to -1.0 and 255 to about
                // 0.992.
                sampleFloat = (float)(sampleValue - 128) / 128.0f;
            }

            f[sampleIndex + pos + channelSign] = sampleFloat;

            channelSign = -channelSign;
        }

        return numSamples;
    }



    public static AudioSource open(Uri uri)
    {
        try {
            // Every failure, including this one and an unsupported extension, leaves through
            // rethrowUnchecked, which throws the caught Throwable itself without wrapping it.
            if (uri == null)
                throw new Exception("uri == null");

            final String displayName = AppUtils.getDisplayName(uri);
            final String dn = displayName.toLowerCase(Locale.US);

            // The format is chosen only from the lower-cased display name's suffix.
            if (dn.endsWith(".wav"))
                return new WavFileSource(uri);

            // create MediaCodecSource
            {
                if (dn.endsWith(".m4a"))
                    return new MediaCodecSource(uri);
                if (dn.endsWith(".mp3"))
                    return new MediaCodecSource(uri);
                if (dn.endsWith(".mid"))
                    return new MediaCodecSource(uri);
                if (dn.endsWith(".aac"))
                    return new MediaCodecSource(uri);
                if (dn.endsWith(".3gpp"))
                    return new MediaCodecSource(uri);
                if (dn.endsWith(".ogg"))
                    return new MediaCodecSource(uri);
                if (dn.endsWith(".flac"))
                    return new MediaCodecSource(uri);
            }

            throw new Exception(
                BaseView.getString(ResourceStrings.file_x_not_supported).replace("[x]", displayName)
            );
        }
        catch (Throwable t)
        {
            throw rethrowUnchecked(t);
        }
    }

    // rethrows the original exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
    {
        // The cast to the type parameter is erased at runtime, so a checked exception escapes
        // without a throws clause. The RuntimeException return type lets callers write throw
        // rethrowUnchecked(t).
        throw (T) thrown;
    }



    public synchronized void close()
    {
        doClose();
    }

    public abstract void doClose();



    public synchronized long getDurationUs()
    {
        return durationUs;
    }



    public synchronized void seek(long positionUS)
    {
        // Clamped to the range 0..durationUs.
        if(positionUS < 0)
            positionUS = 0;
        else if(positionUS > durationUs)
            positionUS = durationUs;

        // The microseconds that seekToTime returns become frames: 1,500,000 us at 44100 Hz gives
        // 66150.
        positionFrames = seekToTime(positionUS) * sampleRate / 1000000L;
    }



    public synchronized long getPositionMicros()
    {
        // Long.MAX_VALUE marks the end and reports durationUs.
        if(positionFrames == Long.MAX_VALUE)
            return durationUs;

        // Reverses seek's conversion: 66150 frames at 44100 Hz gives 1,500,000 us.
        return positionFrames * 1000000L / sampleRate;
    }
}
