/*
 * Turns a scheduled alarm broadcast into a status-bar notification: onReceive reads the title,
 * content and sound name that LocalNotificationManager put into the intent extras, and notifiy
 * builds and posts the notification. Every notification goes out under the same id, so a new one
 * replaces any that is still shown.
 */
package com.belberio.jwqy.tdsj;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;

public class AlarmReceiver extends WakefulBroadcastReceiver {
    public static int PushCount = 1;
    public static int NOTIFICATION_FLAG = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        String title = intent.getStringExtra(LocalNotificationManager.PushTitle);
        String content = intent.getStringExtra(LocalNotificationManager.PushContent);
        String sound = intent.getStringExtra(LocalNotificationManager.PushSound);
        notifiy(context, title, content, sound);
    }

    private void notifiy(Context context, String title, String content, String sound) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent _intent = new Intent(context, MainActivity.class);
        // Tapping the notification opens MainActivity; request code 0 with no flags means the same
        // PendingIntent is reused on every post.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, _intent, 0);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.icon);
        builder.setTicker(content);
        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setContentIntent(pendingIntent);
        builder.setNumber(PushCount);
        Notification notification=builder.build();
        //To delete the notification when the user clicks on it.
        notification.flags|=Notification.FLAG_AUTO_CANCEL;

        notification.defaults |= Notification.DEFAULT_VIBRATE;
        if(sound.isEmpty()){
            notification.defaults |= Notification.DEFAULT_SOUND;
        }else{
            notification.sound = Uri.parse("android.resource://"+context.getPackageName()+"/"+sound);
        }

        // Using NOTIFICATION_FLAG as the id keeps one visible notification from this receiver, and
        // removeAllNotifications cancels it by that same id.
        notificationManager.notify(NOTIFICATION_FLAG, notification);
    }
}
