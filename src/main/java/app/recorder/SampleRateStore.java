/*
 * Loads the device's supported recording rates into the static rates once per process. It reads
 * them from a string in shared preferences, or probes the device when that string is missing or
 * lists no rates, and then writes the result back.
 */
package app.recorder;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;

import app.player.KeyValueStore;

public class SampleRateStore
{
	public static SupportedRates rates;

	@SuppressLint("ApplySharedPref")
	public static void loadRates(SharedPreferences sharedPreferences, String rateKey)
	{
		// Later calls return at once, even when given different preferences or a different key.
		if(rates != null) return;

		rates = new SupportedRates();

		String ratesStr = sharedPreferences.getString(rateKey, null);

		if(ratesStr == null || ratesStr.length() == 0) // empty settings store
		{
			rates.detectRates();
		}
		else // fill rates from store
		{
			KeyValueStore store = KeyValueStore.parse(ratesStr);
			// Keys must match SupportedRates.toString: "12_N" is the stereo count and "12_" plus
			// an index each entry, with "16_" used the same way for mono.
			int stereoCount = store.getInt("12_N", 0);
			rates.stereoRates = new int[stereoCount];
			for(int i=0; i<stereoCount; i++) rates.stereoRates[i] = store.getInt("12_" + i, 0);

			int monoCount = store.getInt("16_N", 0);
			rates.monoRates = new int[monoCount];
			for(int i=0; i<monoCount; i++) rates.monoRates[i] = store.getInt("16_" + i, 0);

			if(rates.stereoRates.length == 0 && rates.monoRates.length == 0)
				rates.detectRates();
		}
		ratesStr = rates.toString();
		// commit writes synchronously, which is why the ApplySharedPref lint warning is
		// suppressed.
		sharedPreferences.edit().putString(rateKey, ratesStr).commit();
	}

}
