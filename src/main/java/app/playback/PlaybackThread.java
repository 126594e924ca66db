package app.playback;

import java.util.Arrays;

public class PlaybackThread extends Thread {
	public final AudioOutput player;
	
	public PlaybackThread(AudioOutput p) {
		player = p;
		// Set before the thread starts, so a stop that comes before the loop still ends it.
		player.running = true;
	}
	
	@Override
	public void run() {
		final int n = player.buffer.length;
		final float[] buf = new float[n];
		
		// The loop runs until running is cleared.
		while(player.running) {
			// Effects add into a zeroed buffer.
			Arrays.fill(buf, 0);
			
			synchronized(player.effects) {
				for(AudioEffect eft : player.effects)
					eft.process(buf, 0, n);
				
				for(int i=0; i<n; ++i) {
					float s = buf[i];
					// Clamped to [-1, 1]; 1.0 becomes 32767.
					if(s>1) s=1;
					if(s<-1) s=-1;
					player.buffer[i]=(short)(s*32767);
				}
			}
			
			player.track.write(player.buffer, 0, n);
		}
	}
}
