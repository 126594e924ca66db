package app.playback;

import java.util.Arrays;

public class PlaybackThread extends Thread {
	public final AudioOutput output;
	
	public PlaybackThread(AudioOutput output) {
		this.output = output;
		// Set before the thread starts, so a stop that comes before the loop still ends it.
		output.running = true;
	}
	
	@Override
	public void run() {
		final int n = output.buffer.length;
		final float[] buf = new float[n];
		
		// The loop runs until running is cleared.
		while(output.running) {
			// Effects add into a zeroed buffer.
			Arrays.fill(buf, 0);
			
			synchronized(output.effects) {
				for(AudioEffect eft : output.effects)
					eft.process(buf, 0, n);
				
				for(int i=0; i<n; ++i) {
					float s = buf[i];
					// Clamped to [-1, 1]; 1.0 becomes 32767.
					if(s>1) s=1;
					if(s<-1) s=-1;
					output.buffer[i]=(short)(s*32767);
				}
			}
			
			output.track.write(output.buffer, 0, n);
		}
	}
}
