/*
 * Schedules delayed push notifications through AlarmManager. setAlarmTimes packs a PushMessage and
 * a per-app token into a broadcast addressed to this package. The receiver registered by
 * getInstance checks the action and the token before passing the message to
 * PushNotificationManager.runNotification. getInstance must run before setAlarmTimes, since it
 * stores the context and AlarmManager and registers the receiver on the application context.
 * recycle unregisters the receiver and clears the singleton, so the next getInstance builds and
 * registers a fresh one.
 */
package com.alibaba.tcms.notice;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.UUID;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.tcms.Sequence;

public class AlarmTimerManager
{
  private static final String ALIBAB_ALARM_XPUSH_ACTION = "alibaba.alarm.xpush.action";
  private static final String TAG = "AlarmTimerManager";
  private static final String XPUSH_NOTICE_DATA = "xpush_notice_data";
  private static final String XPUSH_ALARM_TOKEN = "xpush_alarm_token";
  private static AlarmTimerManager instance;
  private AlarmReceiver alarmReceiver;
  private AlarmManager am;
  private Context context;

  private AlarmTimerManager()
  {
  }

  public static synchronized AlarmTimerManager getInstance(Context context)
  {
    synchronized (AlarmTimerManager.class)
    {
      // The receiver is registered only when the singleton is first created, so repeated
      // getInstance calls do not register it twice.
      if (instance == null)
      {
        instance = new AlarmTimerManager();
        instance.context = context;
        instance.am = ((AlarmManager)context.getSystemService(Context.ALARM_SERVICE));
        instance.alarmReceiver = new AlarmReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("alibaba.alarm.xpush.action");
        // From API 33 the receiver is registered as not exported, so other apps cannot deliver to
        // it. Older releases use the plain overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
          context.getApplicationContext().registerReceiver(instance.alarmReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
          context.getApplicationContext().registerReceiver(instance.alarmReceiver, filter);
      }
      return instance;
    }
  }

  public static synchronized void recycle()
  {
    synchronized (AlarmTimerManager.class)
    {
      if (instance != null)
      {
        // Unregistering goes through the application context, the same one used for registration
        // in getInstance.
        instance.context.getApplicationContext().unregisterReceiver(instance.alarmReceiver);
        instance.am = null;
        instance = null;
      }
      return;
    }
  }

  public void setAlarmTimes(long triggerAtMillis, PushMessage message)
  {
    // This action must match both the filter registered in getInstance and the check in onReceive.
    Intent intent = new Intent("alibaba.alarm.xpush.action");
    // Limiting the intent to this package keeps the broadcast from reaching receivers in other
    // apps.
    intent.setPackage(this.context.getPackageName());
    intent.putExtra("xpush_notice_data", message);
    intent.putExtra(XPUSH_ALARM_TOKEN, alarmToken(this.context));
    // The request code is derived from the title, so messages with equal codes share one
    // PendingIntent. FLAG_UPDATE_CURRENT makes the later message's extras replace the earlier ones.
    PendingIntent pendingIntent = PendingIntent.getBroadcast(this.context, Sequence.getCurrentSeq(message.title), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    // Type 1 is AlarmManager.RTC, so triggerAtMillis is wall-clock time and the alarm does not
    // wake the device. Setting an alarm with a matching PendingIntent replaces the earlier one.
    this.am.set(1, triggerAtMillis, pendingIntent);
    WxLog.i("AlarmTimerManager", "alarm setting data:" + message);
  }

  /**
   * The app's own alarm token, kept in its private preferences so that an alarm set before a
   * restart is still taken; a broadcast from another app does not carry it.
   */
  private static synchronized String alarmToken(Context context)
  {
    SharedPreferences prefs = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
    String token = prefs.getString(XPUSH_ALARM_TOKEN, null);
    // The first call creates a random UUID and saves it, and every later call returns the saved
    // value.
    if (token == null)
    {
      token = UUID.randomUUID().toString();
      prefs.edit().putString(XPUSH_ALARM_TOKEN, token).apply();
    }
    return token;
  }

  static class AlarmReceiver extends BroadcastReceiver
  {
    public void onReceive(Context context, Intent intent)
    {
      // An intent without the token extra yields null, which never equals the stored token, so
      // such a broadcast is ignored.
      if ("alibaba.alarm.xpush.action".equals(intent.getAction()) && alarmToken(context).equals(intent.getStringExtra(XPUSH_ALARM_TOKEN)))
      {
        // The message is rebuilt through PushMessage.CREATOR from the extra written in
        // setAlarmTimes.
        PushMessage message = (PushMessage)intent.getParcelableExtra("xpush_notice_data");
        PushNotificationManager.getInstance(context).runNotification(message);
      }
    }
  }
}
