package app.player;

import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.media.MediaRecorder;
import android.os.Build;

import app.recorder.SampleRateStore;

/**
 * Loads recorder and AGC options from one nested entry in SharedPreferences. It applies a default
 * for each missing key and writes the same keys back out through toString. The "settings"
 * preference is parsed as a KeyValueStore, and its "audioSettings" value is parsed again for the
 * actual fields. detectSampleRate can later replace the sample rate and channel format from rates
 * cached under "supportedFormats". Callers save the result of toString; this class never writes
 * prefs itself.
 */
public class RecorderSettings {

    public final SharedPreferences prefs;

    // Config
    public String fileFormat;
    public int audioSource;
    public int sampleRate;
    public int bitsPerSample;
    public boolean swapLR;
    public String chFormatSystemName;
    public int lrBalance;
    public int bitRate;

    // AGC
    public boolean agc;
    public int gainDb;
    public int gainMaxDb;
    public int agcStep;
    public int amplAvgFactor;

    public Runnable changeListener;

    public RecorderSettings(SharedPreferences prefs) {
        this.prefs = prefs;
        // An absent "settings" preference parses from the empty string, so every field below takes
        // its default.
        KeyValueStore savedSettings = KeyValueStore.parse(prefs.getString("settings", ""));
        KeyValueStore settings = KeyValueStore.parse( savedSettings.getString("audioSettings", null) );

        fileFormat = settings.getString("fileFormat", "WAV");
        // Defaults to the unprocessed source on API 24 and later, and to the microphone on older
        // versions.
        audioSource = settings.getInt("audioSource", Build.VERSION.SDK_INT >= 24 ? MediaRecorder.AudioSource.UNPROCESSED : MediaRecorder.AudioSource.MIC);
        // Defaults to 0, the same value detectSampleRate treats as no matching rate.
        sampleRate = settings.getInt("sampleRate", 0);
        chFormatSystemName = settings.getString("chFormatSystemName", "CHANNEL_IN_STEREO");
        swapLR = settings.getBoolean("swapLR", false);
        lrBalance = settings.getInt("lrBalance", 10);
        bitsPerSample = settings.getInt("bitsPerSample", 16);
        bitRate = settings.getInt("bitRate", 320);
        agc = settings.getBoolean("agc", false);
        // Stored keys use "gaindB" and "gainMaxdB"; toString writes the same spellings, so values
        // survive a round trip.
        gainDb = settings.getInt("gaindB", 20);
        gainMaxDb = settings.getInt("gainMaxdB", 40);
        agcStep = settings.getInt("agcStep", 19);
        amplAvgFactor = settings.getInt("amplAvgFactor", 16);
    }

    // Prefers stereo; falls back to mono when no stereo rate is found
    public void detectSampleRate() {
        // Fills SampleRateStore.rates from the cached "supportedFormats" preference before
        // querying it.
        SampleRateStore.loadRates(prefs, "supportedFormats");
        int preferredRate = 48000;
        chFormatSystemName = "CHANNEL_IN_STEREO";
        // Asks for the supported stereo rate nearest 48000; for example, 44100 would be picked if
        // that were the nearest listed.
        sampleRate = SampleRateStore.rates.nearestRate(preferredRate, getChannelConfig());
        // A result of 0 means no stereo rate was found, so the search repeats with mono; if that
        // also gives 0, sampleRate stays 0.
        if(sampleRate == 0) {
            chFormatSystemName = "CHANNEL_IN_MONO";
            sampleRate = SampleRateStore.rates.nearestRate(preferredRate, getChannelConfig());
        }
    }

    /**
     * Maps a stored channel name to its AudioFormat constant; any unknown name gives stereo.
     */
    public static int channelConfigOf(String s) {
        try {
            switch(s) {
                case "CHANNEL_IN_STEREO": return AudioFormat.CHANNEL_IN_STEREO;
                case "CHANNEL_IN_MONO": return AudioFormat.CHANNEL_IN_MONO;
                default: return AudioFormat.CHANNEL_IN_STEREO;
            }
        }
        catch(Exception e) { return 0; }
    }

    public int getChannelConfig() {
        return channelConfigOf(chFormatSystemName);
    }

    @Override
    public String toString() {
        // Serializes only the inner audio settings, not the outer "settings" wrapper read in the
        // constructor.
        KeyValueStore kvs = new KeyValueStore();
        kvs.putString("fileFormat", fileFormat);
        kvs.putInt("audioSource", audioSource);
        kvs.putInt("sampleRate", sampleRate);
        kvs.putString("chFormatSystemName", chFormatSystemName);
        kvs.putBoolean("swapLR", swapLR);
        kvs.putInt("lrBalance", lrBalance);
        kvs.putInt("bitsPerSample", bitsPerSample);
        kvs.putInt("bitRate", bitRate);
        kvs.putBoolean("agc", agc);
        kvs.putInt("gaindB", gainDb);
        kvs.putInt("gainMaxdB", gainMaxDb);
        kvs.putInt("agcStep", agcStep);
        kvs.putInt("amplAvgFactor", amplAvgFactor);
        return kvs.toString();
    }
}
