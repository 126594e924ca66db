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
}
