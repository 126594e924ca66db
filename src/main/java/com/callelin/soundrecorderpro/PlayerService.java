/*
 * Runs as a foreground service that holds one PlayerController and a worker thread. The worker
 * drains a static first-in-first-out queue of Runnables, and any thread can add to it through
 * addTask. The static instance lets broadcast receivers reach the controller through getPlayer,
 * and onDestroy clears it. Setting stopped ends the worker only once the queue is empty.
 */
package com.callelin.soundrecorderpro;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import app.activity.HostActivity;
import app.player.PlaybackNotification;
import app.player.PlayerController;
import app.settings.theme.BaseView;

import java.util.LinkedList;

public class PlayerService extends Service {
	
	public static PlayerService instance;
	public static final LinkedList<Runnable> pendingTasks = new LinkedList<>();
	
	public static PlayerController getPlayer() {
		// Copies the field into a local first, so that an onDestroy clearing it between the check
		// and the read cannot cause a null dereference.
		final PlayerService instance = PlayerService.instance;
		if (instance == null) return null;
		return instance.player;
	}
	
	public PlaybackNotification notifier;
	public volatile boolean stopped;
	
	public PlayerController player;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onDestroy() {
		instance = null;
		player = null;
		if (notifier != null) {
			NotificationManager manager = (NotificationManager) notifier.context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
			// Id 2 is the same id that onStartCommand passed to startForeground.
			if (manager != null) manager.cancel(2);
		}
		stopped = true;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		HostActivity host = BaseView.getActivity();
		// With no host activity, no notification is built and the service never goes foreground.
		if (host == null) return START_NOT_STICKY;
		
		// create notification
		notifier = new PlaybackNotification(this, host);
		startForeground(2, notifier.notification);
		
		// define state
		instance = this;
		// Read before the controller is created, so it is true only when an earlier start left a
		// player in place.
		final boolean looping = player != null;
		if (player == null) player = new PlayerController();
		// Each start creates a new notifier and gives it to the controller.
		player.listener = notifier;
		stopped = false;
		// A kept player means a later start: the loop that the first start began goes on.
		if (looping) return START_NOT_STICKY;
		
		// task loop
		Thread thread = new Thread() {
			
			public Runnable current;
			
			@Override
			public void run() {
				
				while (true) {
					
					current = takeTask();
					
					// An empty queue ends the loop only after stopped is set, so tasks queued
					// before a stop still run.
					if (current == null) {
						
						// no pending task: end once stopped, otherwise wait
						if (stopped) break;
						
						try {
							// Polls every 2 ms instead of blocking.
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
		thread.start();
		
		return START_NOT_STICKY;
	}
	
	
	/**
	 * Returns null when the queue is empty. It shares its lock with addTask, so the check and the
	 * removal happen as one step.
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
