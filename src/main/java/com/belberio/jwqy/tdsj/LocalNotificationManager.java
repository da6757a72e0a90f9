/*
 * Schedules and cancels local notifications through AlarmManager. addNotification queues its work
 * with runOnGLThread. Each call builds a broadcast intent to AlarmReceiver carrying the title,
 * content and sound, and registers it with PushCount as the request code. It saves that code in a
 * shared-preferences string set and then increments PushCount. removeAllNotifications reads the
 * saved codes back, rebuilds PendingIntents with the same receiver and action, and cancels each
 * alarm and the visible notification. Cancelling only matches when the action and component match
 * what was scheduled.
 */
package com.belberio.jwqy.tdsj;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.belberio.plugin.Sdk;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class LocalNotificationManager {

    public static String PushTitle="PushTitle";
    public static String PushContent = "PushContent";
    public static String PushSound = "PushSound";
    public static String RequestCodeXML = "RequestCodes";
    public static String RequestCode = "RequestCode";
    /**
     * Next request code to hand out, starting at 0 each time the class is loaded, because it is
     * never read back from preferences.
     */
    public static int PushCount = 0 ;

    /**
     * In-memory copy of the request codes, written whole to preferences after each add.
     */
    private static Set<String> requestCodeSet = new HashSet<>();

    public static void addNotification(final int triggerAfterSecond, final String title,
                                       final String content, final boolean isRepeat,
                                       final int intervalSecond, final String sound){
        Sdk.getContext().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                String act = Sdk.getContext().getPackageName() + ".pushAction";

                Log.d("Notification", "addNotification"+ "(" + triggerAfterSecond +"," +
                        title + "," + content + "," + isRepeat + "," +
                        intervalSecond + "," + sound + "," +System.currentTimeMillis() +"," +
                        (System.currentTimeMillis() + triggerAfterSecond * 1000) + ")");

                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(System.currentTimeMillis());
                // Trigger time is wall-clock now plus the delay, for RTC_WAKEUP; for example, now
                // 1,000,000 ms plus 60 s gives 1,060,000 ms.
                calendar.add(Calendar.SECOND, triggerAfterSecond);

                AlarmManager alarmManager = (AlarmManager) Sdk.getContext().getSystemService(Context.ALARM_SERVICE);
                Intent intent = new Intent(Sdk.getContext(), AlarmReceiver.class);
                intent.setAction(act);
                intent.putExtra(PushTitle, title);
                intent.putExtra(PushContent, content);
                intent.putExtra(PushSound, sound);

                // FLAG_CANCEL_CURRENT drops any PendingIntent already registered with this request
                // code and intent, so a reused code replaces the earlier alarm and its extras.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(Sdk.getContext(), PushCount, intent, PendingIntent.FLAG_CANCEL_CURRENT);

                // Below Lollipop, set or setRepeating is used. Up to M, a one-shot alarm uses
                // setExact. From M on, it uses setAlarmClock. From Lollipop on, repeats use
                // setInexactRepeating. The 1000L keeps the interval multiplication in long.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    if (isRepeat) {
                        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), intervalSecond * 1000L, pendingIntent);
                    } else {
                        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
                    }
                }else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    if (isRepeat) {
                        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), intervalSecond * 1000L, pendingIntent);
                    } else {
                        alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
                    }
                } else {
                    if (isRepeat) {
                        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), intervalSecond * 1000L, pendingIntent);
                    } else {
                        AlarmManager.AlarmClockInfo alarmClockInfo = new AlarmManager.AlarmClockInfo(calendar.getTimeInMillis(), pendingIntent);
                        // setAlarmClock's second argument is the show intent; the same broadcast
                        // PendingIntent is passed for both.
                        alarmManager.setAlarmClock(alarmClockInfo, pendingIntent);
                    }
                }

                // The code is recorded before PushCount increments so the saved value equals the
                // request code used for this PendingIntent.
                requestCodeSet.add(String.valueOf(PushCount));
                SharedPreferences requestCodePreferences = Sdk.getContext().getSharedPreferences(RequestCodeXML, Activity.MODE_PRIVATE);
                SharedPreferences.Editor editor = requestCodePreferences.edit();
                editor.putStringSet(RequestCode, requestCodeSet);
                // commit writes synchronously, so the codes are on disk before the next queued
                // task runs.
                editor.commit();

                PushCount++;
            }
        });
    }

    public static void removeAllNotifications(){
        Sdk.getContext().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                NotificationManager notificationManager = (NotificationManager)Sdk.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(AlarmReceiver.NOTIFICATION_FLAG);

                AlarmManager alarmManager = (AlarmManager)Sdk.getContext().getSystemService(Context.ALARM_SERVICE);

                Set<String> tempRequestCodeSet = new HashSet<>();
                SharedPreferences sharedPreferences = Sdk.getContext().getSharedPreferences(RequestCodeXML, Activity.MODE_PRIVATE);
                // An empty set is the default, so with nothing saved the loop below does nothing.
                tempRequestCodeSet = sharedPreferences.getStringSet(RequestCode, tempRequestCodeSet);
                // Must match the action used when scheduling, or the alarms are not found
                String act = Sdk.getContext().getPackageName() + ".pushAction";
                Iterator<String> it = tempRequestCodeSet.iterator();
                while (it.hasNext()){
                    String requestCode = it.next();

                    // Codes are stored as strings in the preference set and parsed back to the int
                    // request codes.
                    int intRequstCode = Integer.parseInt(requestCode);
                    Intent intent = new Intent(Sdk.getContext(), AlarmReceiver.class);
                    intent.setAction(act);

                    // Rebuilding with the same request code, receiver and action matches the
                    // registered PendingIntent, which alarmManager.cancel then removes.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(Sdk.getContext(), intRequstCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                    alarmManager.cancel(pendingIntent);
                }

                // Only the in-memory set is emptied; the next addNotification overwrites the
                // preference with a set holding only new codes.
                requestCodeSet.clear();
            }
        });
    }
}
