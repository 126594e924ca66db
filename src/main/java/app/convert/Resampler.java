package app.convert;

import app.audio.AudioSource;
import app.dsp.SampleBuffer;

/**
 * Sample buffer bound to the source being converted; ConvertThread fills its rate and channel
 * fields.
 */
public class Resampler extends SampleBuffer
{
    public final AudioSource source;


    public Resampler(ConvertTask task, AudioSource source)
    {
        super();

        this.source = source;
    }

    /**
     * Converts numSamples interleaved source samples in leftBuffer to the target rate and channel
     * count in rightBuffer, and returns the number of whole-frame samples written there.
     */
    public long resample(long numSamples)
    {
        // Inverse scaling of what was actually read. Example:
        // 7526*48000/44100 = 8191, *1/2 = 4095 output samples.
        final long writeSamples = numSamples
                * writePosition
                / readPosition
                * writeIndex
                / readIndex;

        final long writeFrames = writeSamples / writeIndex;

        for (int dstFramePos = 0; dstFramePos < writeFrames; dstFramePos++) {
            for (int dstCh = 0; dstCh < writeIndex; dstCh++) {
                final float value;

                final int dstIndex = dstFramePos * writeIndex + dstCh;

                // Nearest earlier source frame, with no
                // interpolation. Example: output frame 100 at
                // 44100→48000 reads source frame 100*44100/48000 =
                // 91.
                int srcPos = (int) (dstFramePos * readPosition / writePosition);

                // Equal channel counts copy channel by channel. A
                // mono source is duplicated to every output channel,
                // and mono output averages all source channels. Any
                // other mismatch is written as silence.
                if (readIndex == writeIndex)
                    value = leftBuffer[srcPos * readIndex + dstCh];
                else if (readIndex == 1)
                    value = leftBuffer[srcPos];
                else if (writeIndex == 1) {
                    float mixedSignal = 0.0f;

                    for (int srcCh = 0; srcCh < readIndex; srcCh++)
                        mixedSignal += leftBuffer[srcPos * readIndex + srcCh];

                    value = mixedSignal / readIndex;
                } else
                    value = 0.0f;

                rightBuffer[dstIndex] = value;
            }
        }

        return writeFrames * writeIndex;
    }
}
