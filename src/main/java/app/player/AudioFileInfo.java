/*
 * Collects metadata for a file or folder: folders get their entry count, .wav files are read
 * through WavHeader, and any other file is probed with MediaExtractor using the format of its
 * first track. A missing file leaves every field at its default, and a failed read keeps whatever
 * was already set, such as format and fileSize.
 */
package app.player;

import android.annotation.TargetApi;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import app.audio.WavHeader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Locale;

public class AudioFileInfo {
	public static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("0.###");
	public File file;
	public boolean isDirectory;
	public long fileSize, sampleRate, durationMicros;
	public int channelCount, bitDepth, entryCount;
	public int bitrate;
	public String format;
	
	public AudioFileInfo(File f) {
		if(!f.exists()) return;
		
		file = f;
		
		if(f.isDirectory()) {
			// A folder that can't be listed leaves the count at 0.
			String[] entries = f.list();
			if(entries != null) entryCount = entries.length;
			isDirectory = true;
			return;
		}
		
		fileSize = f.length();
		
		String name = f.getName().toLowerCase(Locale.US);
		if(name==null) return;
		
		if(name.endsWith(".wav")) {
			// wav
			format = "WAV";
			FileInputStream fin = null;
			
			try {
				fin = new FileInputStream(f);
				WavHeader h = WavHeader.readHeader(fin);
				sampleRate = h.sampleRate;
				bitDepth = h.bitsPerSample;
				channelCount = h.channels;
				// WavHeader gives the duration in milliseconds, so 2500 ms becomes 2500000
				// microseconds.
				durationMicros = h.durationMs * 1000L;
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
			
			if(fin != null)
				try { fin.close(); }
				catch(Exception ex) { ex.printStackTrace(System.err); }
		}
		else {
			name = f.getName().toLowerCase(Locale.US);
			// Other extensions get an empty format but are still probed.
			format = (name.endsWith(".m4a"))? "M4A"
					: (name.endsWith(".mp3"))? "MP3"
					: (name.endsWith(".mid"))? "MID"
					: "";
			
			try {
				FileInputStream fin = new FileInputStream(f);
				
				MediaExtractor extractor = new MediaExtractor();
				MediaExtractor opened = null;
				try {
					extractor.setDataSource(fin.getFD(), 0, f.length());
					opened = extractor;
				} catch(IOException ioEx) {
					ioEx.printStackTrace(System.err);
					extractor.release();
				}
				
				// If the source can't be opened, the stream is closed and every field after format
				// and fileSize stays 0.
				if(opened==null) { fin.close(); return; }
				
				MediaFormat mf = null;
				try {
					mf = extractor.getTrackFormat(0);
				} catch(Exception exc) {
					exc.printStackTrace(System.err);
					extractor.release();
					fin.close(); return;
				}
				channelCount = getIntOrZero(mf, "channel-count");
				sampleRate = getIntOrZero(mf, "sample-rate");
				// For the HE-AAC profile the reported rate is doubled, so 22050 becomes 44100.
				if(getIntOrZero(mf, "aac-profile") == MediaCodecInfo.CodecProfileLevel.AACObjectHE)
					sampleRate *= 2;
				long us = 0;
				
				// A format without a duration leaves it at 0.
				try { us = mf.getLong(MediaFormat.KEY_DURATION); }
				catch(Exception exc) {}
				
				durationMicros = us;
				bitrate = getIntOrZero(mf, MediaFormat.KEY_BIT_RATE);
				// Bit depth is set to 16 for every format probed this way rather than read from
				// the file.
				bitDepth = 16;
				
				extractor.release();
				fin.close();
			} catch(IOException ioEx) {
				ioEx.printStackTrace(System.err);
			}
		}
	}
	
	@TargetApi(16)
	public static int getIntOrZero(MediaFormat mf, String keyName) {
		// Any exception, such as one for a missing key, yields 0.
		try { return mf.getInteger(keyName); } catch(Exception exc) { return 0; }
	}
}
