/*
 * Builds and updates the ongoing recording notification. The constructor sets up one
 * Notification.Builder, registering a low-importance channel first on API 26 and later, and builds
 * an initial "recording" notification into the notification field. handleAction edits the text,
 * and from API 24 the record/pause and stop buttons, on the same builder, then builds a fresh
 * notification and posts it under ID 1. The field is not updated by handleAction. Since the
 * builder is shared, settings from earlier calls carry over into later ones.
 */
package app.player;

import app.documentfile.AppUtils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.drawable.Icon;
import android.os.Build;

import app.settings.theme.BaseView;
import app.util.TextBuilder;

import com.callelin.soundrecorderpro.R;
import com.callelin.soundrecorderpro.RecorderActionsReceiver;

public class RecordingNotification
{
    public Notification notification;
    public final Notification.Builder builder;
    public final Context context;

    public RecordingNotification(Context context, Activity activity)
    {
        this.context = context;
        notification = new Notification();

        // Before API 26 there are no channels, so the builder takes only the context.
        if(Build.VERSION.SDK_INT < 26)
        {
            builder = new Notification.Builder(context);
        }
        else
        {
            // Uses the package name as the channel ID, the same ID the playback notification uses.
            // Re-creating an existing channel leaves its importance as it was.
            String channelID = context.getPackageName();
            String channelName = TextBuilder.withSuffix(R.string.app_name, new StringBuilder(), " Channel");
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            // When the manager is null, the channel is skipped, but the builder still points at
            // the channel ID.
            if(null != notificationManager)
            {
                NotificationChannel notificationChannel = new NotificationChannel(channelID, channelName, NotificationManager.IMPORTANCE_LOW);
                notificationManager.createNotificationChannel(notificationChannel);
            }
            builder = new Notification.Builder(context, channelID);
        }

        PendingIntent pendingIntentStart = AppUtils.createActivityIntent(context, 0, activity);
        builder.setContentTitle(BaseView.getString(R.string.app_name));
        builder.setContentText(BaseView.getString(R.string.recorder_state_recording));
        // The small icon differs from the playback notification's play icon, so the two can be
        // told apart in the status bar.
        builder.setSmallIcon(R.drawable.ic_notification_icon);
        builder.setContentIntent(pendingIntentStart);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
        {
            // On API 31 and later the notification appears at once rather than after the system's
            // usual delay for a foreground service.
            builder.setForegroundServiceBehavior(Notification.FOREGROUND_SERVICE_IMMEDIATE);
        }

        notification = builder.build();

        // set FLAG_ONGOING_EVENT and FLAG_ONLY_ALERT_ONCE flags:
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        // Ongoing stops the user from swiping it away; alert-once keeps each update from
        // handleAction silent.
        notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;

    }

    @SuppressLint("ObsoleteSdkInt")
    public void handleAction(String action)
    {
        // An unlisted action keeps whatever text the builder already had.
        switch(action)
        {
            case "ACTION_REC":
                builder.setContentText(BaseView.getString( R.string.recorder_state_recording ));
                break;

            case "ACTION_PAUSE":
                builder.setContentText(BaseView.getString( R.string.recorder_state_paused ));
                break;

            case "ACTION_STOP":
                builder.setContentText( BaseView.getString( R.string.recorder_state_stopped ));
                break;
        }

        // On versions below API 24 only the text is updated, and no buttons are set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            // Request codes 1, 2 and 3 keep the three broadcast intents distinct; each carries the
            // action that RecorderActionsReceiver will get.
            PendingIntent piRec = AppUtils.createBroadcastIntent(1, RecorderActionsReceiver.class, "ACTION_REC");
            PendingIntent piPause = AppUtils.createBroadcastIntent(2, RecorderActionsReceiver.class, "ACTION_PAUSE");
            PendingIntent piStop = AppUtils.createBroadcastIntent(3, RecorderActionsReceiver.class, "ACTION_STOP");

            Notification.Action naRec = null;
            // The first button toggles: while recording it offers pause, and after pause or stop
            // it offers record again. For any other action naRec remains null.
            switch (action)
            {
                case "ACTION_REC":
                {
                    String title = BaseView.getString( R.string.action_title_pause );
                    Icon icon = Icon.createWithResource(context, R.drawable.ic_media_pause_2);
                    naRec = new Notification.Action.Builder(icon, title, piPause).build();
                    break;
                }

                case "ACTION_PAUSE":
                case "ACTION_STOP":
                {
                    String title = BaseView.getString( R.string.action_title_record );
                    Icon icon = Icon.createWithResource(context, R.drawable.ic_media_rec_2);
                    naRec = new Notification.Action.Builder(icon, title, piRec).build();
                    break;
                }
            }

            Icon icon = Icon.createWithResource(context, R.drawable.ic_media_stop_2);
            String title = BaseView.getString( R.string.action_title_stop );
            Notification.Action naStop = new Notification.Action.Builder(icon, title, piStop).build();
            // Stop always sits in the second slot.
            builder.setActions(naRec, naStop);
        }

        // Built from the shared builder, so the text and buttons set above go into the posted
        // notification.
        Notification notification = builder.build();

        // set FLAG_ONGOING_EVENT and FLAG_ONLY_ALERT_ONCE flags:
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;

        NotificationManager notificationManager = (NotificationManager)
                context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if(null != notificationManager)
        {
            // ID 1 is fixed, so each call replaces the previous recording notification without
            // touching playback's ID 2.
            notificationManager.notify(1, notification);
        }
    }

}
