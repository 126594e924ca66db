/*
 * Lists which common sample rates can open an AudioRecord, separately for stereo and mono 16-bit
 * PCM, and picks the listed rate closest to a requested one. detectRates probes each rate by
 * creating and then releasing a recorder. toString encodes both lists in the key format that
 * SampleRateStore reads back.
 */
package app.recorder;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;

import app.player.KeyValueStore;
import app.settings.theme.BaseView;

import java.util.Vector;

public class SupportedRates
{
	public int[] stereoRates, monoRates;
	public static final int[] commonRates = new int[] {8000, 11025, 22050, 44100, 48000, 96000, 192000};

	/**
	 * Returns the listed rate with the smallest absolute difference, or 0 when the list is empty;
	 * ties keep the earlier entry. For example, 45000 against 44100 and 48000 gives 44100 (error
	 * 900 against 3000). Any config other than mono uses the stereo list, and the chosen array
	 * must already be set.
	 */
	public int nearestRate(int sampleRate, int channelConfig)
	{
		int[] rates = null;
		if(channelConfig == AudioFormat.CHANNEL_IN_MONO)
			rates = monoRates;
		else rates = stereoRates;

		int rlen = rates.length;
		if(rlen == 0) return 0;

		int bestIndex = 0;
		int bestError = Math.abs(sampleRate - rates[0]);

		// Starting again at index 0 changes nothing, because strict less-than never lets rates[0]
		// replace itself.
		for(int i=0; i < rlen; i++)
			if(Math.abs(sampleRate - rates[i]) < bestError) // found better
			{
				bestError = Math.abs(sampleRate - rates[i]);
				bestIndex = i;
			}

		return rates[bestIndex];
	}

	public void detectRates()
	{
		// Without RECORD_AUDIO on API 23+, returns with both lists left empty.
		if(Build.VERSION.SDK_INT >= 23)
			if (BaseView.getActivity().checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
			{
				new Exception("permission RECORD_AUDIO not granted").printStackTrace(System.err);
				stereoRates = monoRates = new int[0];
				return;
			}

		// UNPROCESSED exists from API 24; older devices probe with MIC.
		int audioSource = (Build.VERSION.SDK_INT >= 24)?
			MediaRecorder.AudioSource.UNPROCESSED:
			MediaRecorder.AudioSource.MIC;

		Vector<Integer> rv = new Vector<>();
		for(int i = 0; i < commonRates.length; i++)
		{
			try
			{
				int bufSize = AudioRecord.getMinBufferSize(commonRates[i], AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT);
				// A non-positive size marks the rate as unsupported, and no recorder is built for
				// it.
				if(bufSize > 0)
				{
					@SuppressLint("MissingPermission")
					AudioRecord recorder = new AudioRecord(
						audioSource,
						commonRates[i],
						AudioFormat.CHANNEL_IN_STEREO,
						AudioFormat.ENCODING_PCM_16BIT,
						bufSize);
					// A recorder can be created yet fail to initialize, so only initialized ones
					// count. Each one is released right away, before the next rate is tried.
					if(recorder.getState() == AudioRecord.STATE_INITIALIZED)
						rv.add(commonRates[i]);
					recorder.release();
				}
			} catch(Exception x)
			{
				// A failure on one rate only leaves that rate out; probing continues with the
				// next.
				x.printStackTrace(System.err);
			}
		}
		stereoRates = new int[rv.size()];
		for(int i = 0; i < stereoRates.length; i++)
			stereoRates[i] = rv.elementAt(i);

		// Repeats the same probe for mono into a fresh list.
		rv = new Vector<>();
		for(int i = 0; i < commonRates.length; i++)
		{
			try
			{
				int bufSize = AudioRecord.getMinBufferSize(commonRates[i], AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
				if(bufSize > 0)
				{
					@SuppressLint("MissingPermission")
					AudioRecord recorder = new AudioRecord(
						audioSource,
						commonRates[i],
						AudioFormat.CHANNEL_IN_MONO,
						AudioFormat.ENCODING_PCM_16BIT,
						bufSize);
					if(recorder.getState() == AudioRecord.STATE_INITIALIZED)
						rv.add(commonRates[i]);
					recorder.release();
				}
			} catch(Exception x)
			{
				x.printStackTrace(System.err);
			}
		}
		monoRates = new int[rv.size()];
		for(int i = 0; i < monoRates.length; i++)
			monoRates[i] = rv.elementAt(i);
	}

	@Override
	public String toString()
	{
		KeyValueStore store = new KeyValueStore();
		// Both arrays must be non-null here, or reading length throws NullPointerException.
		int stereoCount = stereoRates.length;
		store.putInt("12_N", stereoCount);
		for(int i=0; i<stereoCount; i++) store.putInt("12_" + i, stereoRates[i]);

		int monoCount = monoRates.length;
		store.putInt("16_N", monoCount);
		for(int i=0; i<monoCount; i++) store.putInt("16_" + i, monoRates[i]);

		return store.toString();
	}
}
