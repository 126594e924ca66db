/*
 * Converts interleaved float samples between sample rates and channel counts. It uses the
 * inputBuffer, outputBuffer, rate and channel fields it inherits, which ConvertThread sets before
 * use. source is kept so callers can read into inputBuffer through it.
 */
package app.convert;

import app.audio.AudioSource;
import app.dsp.SampleBuffer;

public class Resampler extends SampleBuffer
{
    public final AudioSource source;


    public Resampler(ConvertTask task, AudioSource source)
    {
        super();

        this.source = source;
    }

    /**
     * Converts numSamples interleaved source samples in inputBuffer to the target rate and channel
     * count in outputBuffer, and returns the number of whole-frame samples written there.
     */
    public long resample(long numSamples)
    {
        // Multiplying before dividing keeps precision: 2048 stereo samples from 44100 to 48000 Hz
        // give 2229, which whole frames cut to 1114, so 2228 samples are written.
        final long writeSamples = numSamples
                * outputRate
                / inputRate
                * outputChannels
                / inputChannels;

        final long writeFrames = writeSamples / outputChannels;

        for (int dstFramePos = 0; dstFramePos < writeFrames; dstFramePos++) {
            for (int dstCh = 0; dstCh < outputChannels; dstCh++) {
                final float value;

                final int dstIndex = dstFramePos * outputChannels + dstCh;

                // Takes the nearest earlier source frame, so rates change by dropping or repeating
                // frames, with no interpolation.
                int srcPos = (int) (dstFramePos * inputRate / outputRate);

                if (inputChannels == outputChannels)
                    value = inputBuffer[srcPos * inputChannels + dstCh];
                else if (inputChannels == 1)
                    value = inputBuffer[srcPos];
                else if (outputChannels == 1) {
                    float mixedSignal = 0.0f;

                    for (int srcCh = 0; srcCh < inputChannels; srcCh++)
                        mixedSignal += inputBuffer[srcPos * inputChannels + srcCh];

                    // A downmix to mono averages the channels: 0.4 and 0.2 give 0.3. Any other
                    // mismatch, such as 2 to 6 channels, writes 0.0.
                    value = mixedSignal / inputChannels;
                } else
                    value = 0.0f;

                outputBuffer[dstIndex] = value;
            }
        }

        return writeFrames * outputChannels;
    }
}
