/*
 * Plays an AudioSource through an AudioOutput. start() builds the output, a stereo 16-bit
 * streaming AudioTrack and a PlaybackThread, and installs an AudioEffect whose process() fills
 * each output block from the source. Each block is read as interleaved frames, passed through a
 * Normalizer or a plain gain, written as stereo, measured for peaks and reported with the
 * position. pause(), play() and stop() change flags that process() reads, and mirror the state to
 * the controller's controls and notification. stop() also drops the headset receiver and audio
 * focus that the first block registers.
 */
package app.audio.playback;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;

import app.audio.AudioSource;
import app.dsp.Normalizer;
import app.dsp.PeakDetector;
import app.player.PlaybackNotification;
import app.player.PlayerController;
import app.player.PlayerController.PlayerControllerListener;
import app.playback.AudioEffect;
import app.playback.AudioOutput;
import app.playback.PlaybackThread;
import app.settings.theme.BaseView;

import com.callelin.soundrecorderpro.R;

import java.util.Arrays;

public class AudioPlayer
{
	public final AudioSource source;
	
	public PlayerStateListener stateListener;
	public SeekListener progressListener;
	public DataCallback dataListener;
	
	public AudioOutput out;
	
	public boolean ended;
	public boolean paused;
	public boolean reachedEnd;
	/**
	 * Output buffer length in milliseconds; it sizes the AudioOutput and is passed doubled to the
	 * Normalizer.
	 */
	public int bufferMs = 150;
	/**
	 * Copied into the normalizer's maxGain when it is created and after each preRender run.
	 */
	public float outputLevel;
	/**
	 * Multiplier applied to each sample only while effects is off.
	 */
	public float gain = 1;
	
	/**
	 * Chooses the normalizer path in process() and, once the source ends, whether extra flush
	 * callbacks run before stop().
	 */
	public boolean effects;
	
	public PeakDetector peakDetector;
	/**
	 * Set by the play button, the notification's Pause and a headset unplug. Focus coming back
	 * resumes playback only while it is clear.
	 */
	public boolean pausedByUser;
	
	public final ServiceHolder serviceHolder;
	/**
	 * Run before each block is read and during the flush; outputLevel and smoothing are reapplied
	 * afterwards, so it may change outputLevel.
	 */
	public Runnable preRender;
	
	
	public AudioPlayer(AudioSource source)
	{
		this.source = source;
		outputLevel = 1.0f;
		ended = true;
		paused = false;
		pausedByUser = false;
		reachedEnd = false;
		effects = false;
		serviceHolder = new PlayerServiceHolder();
	}
	
	/**
	 * Sets the flag only; process() then returns without writing the block, and publishPeaks skips
	 * reporting.
	 */
	public void pause()
	{
		paused = true;
		
		if (stateListener != null)
		{
			PlayerController controller = ((PlayerControllerListener) stateListener).controller;
			PlayerControls controls = controller.controls;
			if (controls != null)
				controls.showPlayIcon();
			PlaybackNotification notification = controller.listener;
			if (notification != null)
				notification.handleAction("ACTION_PAUSE");
		}
	}
	
	/**
	 * Also clears pausedByUser, so a later focus gain is allowed to resume.
	 */
	public void play()
	{
		paused = false;
		pausedByUser = false;
		
		if (stateListener != null)
		{
			PlayerController controller = ((PlayerControllerListener) stateListener).controller;
			PlayerControls controls = controller.controls;
			if (controls != null)
				controls.showPauseIcon();
			PlaybackNotification notification = controller.listener;
			if (notification != null)
				notification.handleAction("ACTION_PLAY");
		}
	}
	
	/**
	 * The position is in microseconds, and the progress listener gets the same value.
	 */
	public void seekTo(long positionMicros)
	{
		source.seek(positionMicros);
		if (progressListener != null)
			progressListener.onSeek(positionMicros);
	}
	
	public void start()
	{
		final int channelCount = source.channels, sampleRate = (int) source.sampleRate;
		
		// A zero-length source reports an error only when a state listener is set, and returns
		// before any flag or output changes.
		if (source.getDurationUs() == 0)
		{
			if (stateListener != null)
				BaseView.runBackgroundTask(BaseView.getString(R.string.err_cannot_play_this_file), null);
			return;
		}
		
		ended = false;
		paused = false;
		pausedByUser = false;
		reachedEnd = false;
		
		if (progressListener != null)
			progressListener.onSeek(source.getPositionMicros());
		if (stateListener != null)
		{
			PlayerController controller = ((PlayerControllerListener) stateListener).controller;
			PlayerControls controls = controller.controls;
			if (controls != null)
				controls.showPauseIcon();
			PlaybackNotification notification = controller.listener;
			if (notification != null)
				notification.handleAction("ACTION_PLAY");
		}
		
		out = new AudioOutput(sampleRate, bufferMs);
		
		// Runs on the playback thread; its fields hold the frame buffers and counters that persist
		// between blocks.
		AudioEffect engine = new AudioEffect()
		{
			private Normalizer normalizer;
			private float[] inFrame;
			private float[] outFrame;
			private float[] inputBuffer;
			private int inputIndex;
			private int frameCount;
			private int frameIndex;
			private int channelIndex;
			private int lastRead;
			private int passCount;
			
			// Works through inputBuffer one frame at a time, processes each frame and writes it at
			// index as a stereo pair, so frameCount frames fill 2 * frameCount floats; channel
			// counts other than 1 or 2 write nothing.
			private final void writeFrames(float[] buffer, int index)
			{
				inputIndex = 0;
				
				for (frameIndex = 0; frameIndex < frameCount; frameIndex++) {
					
					for (channelIndex = 0; channelIndex < channelCount; channelIndex++)
					{
						inFrame[channelIndex] = inputBuffer[inputIndex++];
					}
					
					if (effects)
						normalizer.process(inFrame, outFrame);
					else
					{
						for (channelIndex = 0; channelIndex < inFrame.length; channelIndex++)
						{
							outFrame[channelIndex] = inFrame[channelIndex] * gain;
						}
					}
					
					// mono frames are duplicated to both output channels
					if (outFrame.length == 1)
					{
						buffer[index++] = outFrame[0];
						buffer[index++] = outFrame[0];
					}
					else if (outFrame.length == 2)
					{
						buffer[index++] = outFrame[0];
						buffer[index++] = outFrame[1];
					}
				}
			}
			
			// Measures the whole buffer array as two channels and reports the result under the
			// source's lock; it is skipped while paused.
			private final void publishPeaks(float[] buffer)
			{
				if (dataListener == null)
					return;
				
				synchronized (source)
				{
					if (paused)
						return;
					else
					{
						peakDetector = PeakDetector.measurePeak(
								buffer, 0, buffer.length, 2);	// outputChannels
						dataListener.onDataReady(peakDetector);
					}
				}
			}
			
			// Called on the playback thread for each output block, where length counts interleaved
			// stereo samples. reachedEnd is set once the source runs dry. After that, with effects
			// on, two more callbacks write output before stop(); with effects off, the next
			// callback calls stop().
			@Override public void process(float[] buffer, int index, int length)
			{
				// Example: a block of 1024 interleaved stereo floats is 512 frames.
				frameCount = length / 2;		// outputChannels
				if (paused)
					return;
				
				if (reachedEnd)
				{
					if (effects)
					{
						// The flush ends after two silent passes.
						if (normalizer == null || passCount == 2)
						{
							stop();
							return;
						}
						if (preRender != null)
						{
							preRender.run();
							normalizer.maxGain = outputLevel;
							normalizer.smoothing = 3.2f * 0.25f;
						}
						
						// Silence pushes out what the normalizer still holds.
						Arrays.fill(inputBuffer, 0);
						writeFrames(buffer, index);
						publishPeaks(buffer);
						passCount++;
						return;
					}
					else
					{
						stop();
						return;
					}
				}
				
				// The first block allocates buffers sized from its own length, and later blocks
				// reuse them. Example: a mono source with length 1024 gets an inputBuffer of 512
				// floats.
				if (normalizer == null)
				{
					inFrame = new float[channelCount];
					outFrame = new float[channelCount];
					inputBuffer = new float[frameCount * channelCount];
					normalizer = new Normalizer(sampleRate, channelCount, bufferMs * 2);
					normalizer.maxGain = outputLevel;
					normalizer.smoothing = 3.2f * 0.25f;
					
					// The headset receiver and focus request are registered only when a service
					// has been attached to the holder.
					if (serviceHolder.service != null)
					{
						HeadsetReceiver receiver = new HeadsetReceiver(serviceHolder);
						serviceHolder.receiver = receiver;
						IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
						serviceHolder.service.registerReceiver(serviceHolder.receiver, filter);
						
						serviceHolder.focusListener = new AudioFocusHandler(serviceHolder);
						final AudioManager am = (AudioManager)
								serviceHolder.service.getSystemService(Context.AUDIO_SERVICE);
						am.requestAudioFocus(serviceHolder.focusListener,
								AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
					}
					if (progressListener != null)
						progressListener.onSeek(source.getPositionMicros());
				}
				
				if (preRender != null)
				{
					preRender.run();
					normalizer.maxGain = outputLevel;
					normalizer.smoothing = 3.2f * 0.25f;
				}
				
				inputIndex = 0;
				// Zero-filling makes any part that a short read leaves unfilled play as silence.
				Arrays.fill(inputBuffer, 0);
				
				// Reads repeat until the block is full; a read of 0 marks the end. The partial
				// block is still written below, and the next callback takes the flush path.
				while (inputIndex < inputBuffer.length)
				{
					lastRead = source.readSamples(inputBuffer,
							inputIndex, inputBuffer.length - inputIndex, false);
					
					if (lastRead == 0)
					{
						reachedEnd = true;
						passCount = 0;
						break;
					}
					else
						inputIndex += lastRead;
				}
				
				writeFrames(buffer, index);
				publishPeaks(buffer);

				if (progressListener != null)
					progressListener.onSeek(source.getPositionMicros());
			}
		};
		
		out.addEffect(engine);
		
		// The sample count is sampleRate * bufferLength / 1000, times the channel count, computed
		// in long to avoid int overflow. Example: 44100 Hz, 150 ms and 2 channels give 6615 * 2 =
		// 13230 shorts.
		out.buffer = new short[(int) ((long) out.sampleRate * out.bufferLength / 1000L) * out.channelCount];
		
		AudioAttributes.Builder attributesBuilder = new AudioAttributes.Builder();
		attributesBuilder.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC);
		// From Android Q on, other apps are allowed to capture this playback.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
			attributesBuilder.setAllowedCapturePolicy(AudioAttributes.ALLOW_CAPTURE_BY_ALL);
		attributesBuilder.setUsage(AudioAttributes.USAGE_MEDIA);
		
		AudioFormat.Builder formatBuilder = new AudioFormat.Builder()
			.setSampleRate(out.sampleRate)
			.setEncoding(AudioFormat.ENCODING_PCM_16BIT)
			.setChannelMask(AudioFormat.CHANNEL_OUT_STEREO);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			// The size is given in bytes, which is twice the short count for 16-bit PCM.
			out.track = new AudioTrack.Builder()
				.setAudioAttributes(attributesBuilder.build())
				.setAudioFormat(formatBuilder.build())
				.setBufferSizeInBytes(out.buffer.length * 2)
				.setTransferMode(AudioTrack.MODE_STREAM)
				.setPerformanceMode(AudioTrack.PERFORMANCE_MODE_LOW_LATENCY)
				.build();
		}
		else
			out.track = new AudioTrack(
					attributesBuilder.build(),
					formatBuilder.build(),
					out.buffer.length * 2,
					AudioTrack.MODE_STREAM,
					0);
		
		// The playback thread is started before track.play(), so it can begin filling the track.
		PlaybackThread playbackThread = new PlaybackThread(out);
		playbackThread.setPriority(Thread.MAX_PRIORITY);
		playbackThread.start();
		
		out.track.play();
	}
	
	/**
	 * Exceptions from unregistering or abandoning focus are ignored, for example when the receiver
	 * is already gone.
	 */
	public void stop()
	{
		// Clears the flag only; stopping is left to the playback thread that reads out.
		if (out != null)
			out.running = false;
		
		if (serviceHolder != null && serviceHolder.service != null)
		{
			try
			{
				serviceHolder.service.unregisterReceiver(serviceHolder.receiver);
			}
			catch (Exception e) { }
			
			try
			{
				AudioManager am = (AudioManager)
						serviceHolder.service.getSystemService(Context.AUDIO_SERVICE);
				am.abandonAudioFocus(serviceHolder.focusListener);
			}
			catch (Exception e) { }
		}
		
		ended = true;
		paused = false;
		pausedByUser = false;
		
		// After the source reached its end, the controller's player is rewound to 0.
		if (reachedEnd)
		{
			reachedEnd = false;
			if (stateListener != null)
			{
				PlayerController controller = ((PlayerControllerListener) stateListener).controller;
				PlayerControls controls = controller.controls;
				if (controls != null)
					controls.showPlayIcon();
				PlaybackNotification notification = controller.listener;
				if (notification != null)
					notification.handleAction("ACTION_STOP");
				controller.getPosition();
				AudioPlayer player = controller.playback;
				if (player != null)
					player.seekTo(0);
			}
		}
		else
		{
			if (stateListener != null)
			{
				PlayerController controller = ((PlayerControllerListener) stateListener).controller;
				PlayerControls controls = controller.controls;
				if (controls != null)
					controls.showPlayIcon();
				PlaybackNotification notification = controller.listener;
				if (notification != null)
					notification.handleAction("ACTION_STOP");
			}
		}
	}
	
	/**
	 * Gives AudioFocusHandler and HeadsetReceiver a route back to this player.
	 */
	public class PlayerServiceHolder extends ServiceHolder
	{
		public final AudioPlayer player = AudioPlayer.this;
	}
}
