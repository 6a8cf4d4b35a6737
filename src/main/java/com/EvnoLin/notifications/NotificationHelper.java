package com.EvnoLin.notifications;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.EvnoLin.EvnoLinGameActivity;

import java.util.Calendar;

/**
 * Alarm receiver that posts the notification. The system creates it with the no-arg constructor,
 * so s_gameActivity is null when the process was started for the alarm; the notification then
 * takes the app's icon, label and launcher activity.
 */
public class NotificationHelper extends BroadcastReceiver {
    
    private static final String TAG = "NotificationHelper";

    public static final int LOCAL_NOTIFICATION_ID = 10000;
    public static final int PUSH_NOTIFICATION_ID = 11000;
    
    // offset added to the notification type to form the alarm request code
    private static final int NOTIFICATION_REQUEST_CODE_OFFSET = 1000000000;
    
    // preferences whose keys are the notification types that have been scheduled
    private static final String SCHEDULED_TYPES_PREFS = "SCHEDULED_NOTIFICATION_TYPES";
    
    protected static EvnoLinGameActivity s_gameActivity;

    public NotificationHelper() {
        super();
    }
    
    public NotificationHelper(EvnoLinGameActivity activity) {
        super();
        s_gameActivity = activity;
    }
       
    static public void showNotification(Context context, 
            String message, int notificationType, int notificationId) {
        
        NotificationCompat.Builder builder = 
                new NotificationCompat.Builder(context)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setSmallIcon(s_gameActivity != null ? s_gameActivity.getNotificationIcon() : context.getApplicationInfo().icon)
                .setContentTitle(s_gameActivity != null ? s_gameActivity.getName() : context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText(message)
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setTicker(message);

        Intent intent = s_gameActivity != null ? new Intent(context, s_gameActivity.getClass())
                : context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        
        // pass the notification type through to the activity so it can determine
        // what type of notification caused the launch if necessary
        intent.putExtra("launchNotificationType", notificationType);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
        // PendingIntent, so its extras hold the latest notificationType.
        PendingIntent contentIntent = PendingIntent.getActivity(
                context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        
        builder.setContentIntent(contentIntent);
        
        builder.setAutoCancel(true);

        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        
        // All local notifications use the same id, so a new one replaces the one already shown.
        notificationManager.notify(notificationId, builder.build() );

    }
  
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "Local notification received!");
        try
        {
            // Missing extras or a null bundle throw inside the try and are only logged.
            Bundle bundle = intent.getExtras();
            String message = bundle.getString("message");
            int notificationType = bundle.getInt("notificationType");
            showNotification(context, message, notificationType, LOCAL_NOTIFICATION_ID);
        }
        catch ( Exception e)
        {
            Log.e(TAG, "Error receiving local notification: " + e.toString());
        }
    }
    
    public void scheduleLocalNotification(int notificationType, String msg, int secs)
    {
        // Keeps at most one pending alarm per notification type.
        cancelLocalNotification(notificationType);
        
        // Fire secs seconds from now
          Calendar cal = Calendar.getInstance();
          cal.add(Calendar.SECOND, secs);
          
        // Setup the notification intent and schedule it.
       Intent intent = new Intent(s_gameActivity, NotificationHelper.class);
       intent.putExtra("message", msg);
       intent.putExtra("notificationType", notificationType);
       PendingIntent sender = PendingIntent.getBroadcast(s_gameActivity,
               NOTIFICATION_REQUEST_CODE_OFFSET + notificationType, intent, PendingIntent.FLAG_UPDATE_CURRENT);
       
       AlarmManager am = (AlarmManager)s_gameActivity.getSystemService(Context.ALARM_SERVICE);

       // First, cancel any existing notifications with the same request code
       // since we do not want multiples on the device.
       am.cancel(sender);
       am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);

       // Alarms outlive the process, so the type is kept on disk for cancelAllLocalNotifications.
       SharedPreferences scheduledTypes = s_gameActivity.getSharedPreferences(SCHEDULED_TYPES_PREFS, Context.MODE_PRIVATE);
       scheduledTypes.edit().putBoolean(Integer.toString(notificationType), true).commit();

       Log.d(TAG, "Local notification scheduled in " + secs + " seconds.");
    }
    
    public void cancelLocalNotification(int notificationType)
    {
        Intent intent = new Intent(s_gameActivity, NotificationHelper.class);
        // Matches the scheduled alarm by component and request code. Extras are not part of the
        // match, so none are needed here.
        PendingIntent sender = PendingIntent.getBroadcast(s_gameActivity,
                NOTIFICATION_REQUEST_CODE_OFFSET + notificationType, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    
        AlarmManager am = (AlarmManager) s_gameActivity.getSystemService(Context.ALARM_SERVICE);
        am.cancel(sender);
    }
    
    public void cancelAllLocalNotifications()
    {
        SharedPreferences scheduledTypes = s_gameActivity.getSharedPreferences(SCHEDULED_TYPES_PREFS, Context.MODE_PRIVATE);
        for (String notificationType : scheduledTypes.getAll().keySet()) {
            cancelLocalNotification(Integer.parseInt(notificationType));
        }
        scheduledTypes.edit().clear().commit();
    }
    
}
