/*
 * Turns notification broadcast actions into calls on the RecorderController singleton. A null
 * action does nothing.
 */
package com.callelin.soundrecorderpro;

import app.documentfile.AppUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.recorder.RecorderController;
import app.recorder.RecordingSession;

public class RecorderActionsReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action == null) return;
		RecorderController rec = RecorderController.getInstance();
		
		switch (action) {
			
			case "ACTION_REC" -> {
				RecordingSession session = rec.session;
				// Resumes only when a session exists.
				if (session != null) session.resume();
			}
			case "ACTION_PAUSE" -> {
				rec.pauseRecording();
			}
			case "ACTION_STOP" -> {
				// Recording is stopped first, and only then is the service asked to stop.
				rec.stopRecording();
				AppUtils.stopServiceOf(RecorderService.class);
			}
		}
	}
}
