/*
 * Runs as a foreground service that gives its notification to the RecorderController singleton. It
 * also starts one worker thread that drains a static first-in-first-out queue of Runnables filled
 * through addTask. The worker polls every 2 ms and runs tasks in order. It exits once stopped is
 * set and the queue is empty.
 */
package com.callelin.soundrecorderpro;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import app.activity.HostActivity;
import app.player.RecordingNotification;
import app.recorder.RecorderController;
import app.settings.theme.BaseView;

import java.util.LinkedList;

public class RecorderService extends Service {
	
	public static final LinkedList<Runnable> pendingTasks = new LinkedList<>();
	
	public RecordingNotification notification;
	public volatile boolean stopped;
	public Thread worker;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onDestroy() {
		if (notification != null) {
			NotificationManager manager = (NotificationManager) notification.context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
			// Id 1 matches the id passed to startForeground.
			if (manager != null) manager.cancel(1);
		}
		stopped = true;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		HostActivity host = BaseView.getActivity();
		// With no host activity, no notification is built and nothing is started.
		if (host == null) return START_NOT_STICKY;
		
		// create notification
		notification = new RecordingNotification(this, host);
		startForeground(1, notification.notification);
		RecorderController.getInstance().notification = notification;
		stopped = false;
		
		// task loop, one for the service's life
		if (worker != null) return START_NOT_STICKY;
		Thread thread = new Thread() {
			
			public Runnable current;
			
			@Override
			public void run() {
				
				while (true) {
					
					current = takeTask();
					
					if (current == null) {
						
						// no pending task: end once stopped, otherwise wait
						if (stopped) break;
						
						try {
							Thread.sleep(2);
						} catch (Exception e) {
							e.printStackTrace(System.err);
						}
						
						continue;
					}
					
					// execute task
					current.run();
				}
			}
		};
		thread.setPriority(Thread.MAX_PRIORITY);
		worker = thread;
		thread.start();
		
		return START_NOT_STICKY;
	}
	
	
	/**
	 * Returns null when the queue is empty. It shares its lock with addTask.
	 */
	public static Runnable takeTask() {
		synchronized (pendingTasks) {
			if (pendingTasks.isEmpty()) return null;
			try {
				return pendingTasks.removeFirst();
			} catch (Exception ignored) {}
		}
		return null;
	}
	
	public static void addTask(Runnable r) {
		synchronized (pendingTasks) {
			pendingTasks.add(r);
		}
	}
}
