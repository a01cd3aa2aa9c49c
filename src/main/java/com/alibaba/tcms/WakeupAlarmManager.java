/*
 * Keeps the device briefly awake for a push connection's heartbeats, using one shared instance
 * that owns an exact RTC_WAKEUP alarm and three partial wake locks. startAwake registers a
 * receiver for a private broadcast action and arms a first alarm 8 minutes out. Each alarm fires
 * once; resetRTCWakeup re-arms it from the current heartbeat interval, and stopAwake cancels it
 * and blocks re-arming until startAwake runs again. When the alarm fires with a network, the
 * receiver holds the heartbeat wake lock for one second. getInstance must run first, because init
 * and every lock method read fields through the static instance.
 */
package com.alibaba.tcms;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.PowerManager;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.tcms.service.TCMPush;
import com.alibaba.wxlib.util.NetworkUtil;

public class WakeupAlarmManager{
    
    /**
     * Log tag shared by every message below, including those written from the inner receiver.
     */
    private static final String TAG = "WakeupAlarmManager";
    
    /**
     * Action of the private broadcast that the alarm sends and the receiver listens for; both
     * sides must use this same string.
     */
    private static final String ALIBABA_PUSH_WAKEUP_ALARM_ACTION = "alibaba_push_wakeup_alarm_action";
    
    /**
     * Single shared object: set by getInstance, returned or null from featchInstance, cleared by
     * recycle.
     */
    private static WakeupAlarmManager instance = null;
    
    /**
     * 8 * 60 * 1000 = 480000 ms, the delay of the first alarm that startAwake arms.
     */
    public static final int ALARM_PERIOD_SHORT = 8 * 60 * 1000; 
    /**
     * Alarm's current PendingIntent, replaced on each re-arm; stopAwake and the receiver cancel it
     * but leave the reference set.
     */
    private PendingIntent wakeupPendingIntent;

    private Context context;
    private AlarmManager alarmManager;
    
    private PowerManager.WakeLock wl;
    private PowerManager.WakeLock wlTemp;
    private PowerManager.WakeLock jniWl;
    
    private static final int TEMP_ACQUIRE_WAKELOCK_TIMEOUT = 1000; // 1 SECONDS;
    private static final int ACQUIRE_WAKELOCK_TIMEOUT = 60 * 1000;
    private static final int ACQUIRE_JNI_WAKELOCK_TIMEOUT = 2 * 1000;
    /**
     * Set by stopAwake and cleared by startAwake; while true, resetRTCWakeup arms nothing, so the
     * alarm chain stays stopped.
     */
    private boolean hasStopWake = false;

    public static synchronized WakeupAlarmManager featchInstance(){
        if(instance != null) {
            return instance;
        }
        return null;
    }
    
    /**
     * Creates the instance and assigns it before calling init, which relies on instance already
     * being non-null.
     */
    public static synchronized WakeupAlarmManager getInstance(final Context context){
        if(instance == null) {
            instance = new WakeupAlarmManager();
            instance.init(context);
        }
        return instance;
    }
    
    /**
     * initialize the context and the toolkit,
     * and prepare only once for the first time creation.
     * 
     * @param context   The Context used to obtain the alarm and power services.
     */
    public void init(final Context context) {
        // The lock fields are set through instance, so this works only when this object is that
        // instance.
        this.context = context;
        alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        
        // for heartbeater
        PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        instance.wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "WXHBWakeLock");
        // Not reference counted, so a single release frees the lock however often it was acquired;
        // each acquire below also passes a timeout so it frees itself.
        instance.wl.setReferenceCounted(false);
        
        // for login
        instance.wlTemp = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "WXLoginWakeLock");
        instance.wlTemp.setReferenceCounted(false);
        
        // for jni calls
        instance.jniWl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "WXJNIWakelock");
        instance.jniWl.setReferenceCounted(false);
    }
    
    /**
     * The same receiver object is registered by startAwake and unregistered by recycle.
     */
    private AlarmWakeupReceiver alarmWakeupReceiver =  new AlarmWakeupReceiver(); 
    
    /**
     * it can only obtain the partial wakelock in receiver, 
     * need to acquire the wakelock in cycle.
     */
    class AlarmWakeupReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // An alarm-set alarm fires once, so this branch arms nothing; the next wake-up comes
            // only from resetRTCWakeup or startAwake.
            if(NetworkUtil.isNetworkAvailable(context)){
                acquireHBWakeLock();
                WxLog.d(TAG, "acquire temp WakeLock for 1seconds.");   
            } else {
                // Without a network, any pending alarm is dropped, so wake-ups stop until a later
                // reset arms a new one.
                if(intent!=null && wakeupPendingIntent != null) {
                    WxLog.d(TAG, "cancel wakelock ");
                    alarmManager.cancel(wakeupPendingIntent);
                    wakeupPendingIntent.cancel();
                }
            }
        }
    }
    
    /**
     * reset the rtc wakeup intent according to current heartbeat interval;
     */
    public void resetRTCWakeup() {
        // Drops the one-second heartbeat lock before doing anything else, whether or not a new
        // alarm gets armed.
        releaseHBWakeLock();
        if(!hasStopWake){
            TCMPush tcmPush = TCMPush.getInstance();
            // The interval is multiplied by 1000, so it is taken as seconds: 270 gives 270000 ms,
            // and the alarm is set 270 s from now.
            int interval = tcmPush.java_getHeartbeatInterval() * 1000;
            final long rtckbt = System.currentTimeMillis() + interval;
            
            // With an interval of zero or less, nothing is armed and any older alarm is not
            // cancelled either.
            if(interval > 0) {// here we must reset the rtc wakeup intent
                if(wakeupPendingIntent != null) {
                    // Cancelling the old PendingIntent means getBroadcast below, with the same
                    // request code 0 and action, builds a fresh one instead of returning the
                    // cancelled one.
                    alarmManager.cancel(wakeupPendingIntent);   // cancel the wakeup intent first
                    wakeupPendingIntent.cancel();
                }
                Intent intent = new Intent(ALIBABA_PUSH_WAKEUP_ALARM_ACTION);
                wakeupPendingIntent = PendingIntent.getBroadcast(this.context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
                // Chooses the strongest exact API the platform offers: allow-while-idle from M,
                // exact from KITKAT, plain set before that.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, rtckbt, wakeupPendingIntent);
                    WxLog.i(TAG, "alarm setExactAndAllowWhileIdle rtc_wakeup " + interval);
                }
                else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP,rtckbt, wakeupPendingIntent);
                    WxLog.i(TAG, "alarm setExact rtc_wakeup " + interval);
                } else {
                    alarmManager.set(AlarmManager.RTC_WAKEUP,rtckbt, wakeupPendingIntent);
                    WxLog.i(TAG, "alarm set rtc_wakeup " + interval);
                }
            }
        }
    }
    
    public void startAwake() {
        WxLog.i(TAG, "startAwake");
        // Clears the stop flag first so later resetRTCWakeup calls arm alarms again.
        hasStopWake = false;
        try {
            IntentFilter ifilter = new IntentFilter();
            ifilter.addAction(ALIBABA_PUSH_WAKEUP_ALARM_ACTION);
            this.context.registerReceiver(instance.alarmWakeupReceiver, ifilter);
            
            Intent intent = new Intent(ALIBABA_PUSH_WAKEUP_ALARM_ACTION);
            wakeupPendingIntent = PendingIntent.getBroadcast(this.context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            // This first alarm uses plain set with the fixed 8-minute delay; later ones use the
            // heartbeat interval from resetRTCWakeup.
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + ALARM_PERIOD_SHORT, wakeupPendingIntent);
            
        } catch (Exception e) {}
    }
    
    public void stopAwake() {
        // Repeated calls do nothing until startAwake clears the flag; the receiver stays
        // registered.
        if(!hasStopWake){
            WxLog.i(TAG, "stopAwake");   
            hasStopWake = true;
            if(wakeupPendingIntent != null) {
                alarmManager.cancel(wakeupPendingIntent);
                if(wakeupPendingIntent != null){
                    wakeupPendingIntent.cancel();
                }
            }
            WxLog.i(TAG, "stopAwake done");   
        }
    }
    
    /**
     * The login, JNI and heartbeat acquire methods share one pattern: no network means no lock,
     * and a lock already held is not re-acquired, so its timeout is not extended.
     */
    public void acquireLoginWakeLock() {
        if(!NetworkUtil.isNetworkAvailable(context)){
            return;
        }
        if(instance.wlTemp != null && !instance.wlTemp.isHeld()) {
            try {
            	// Held for at most 60000 ms unless releaseLoginWakeLock frees it sooner.
            	instance.wlTemp.acquire(ACQUIRE_WAKELOCK_TIMEOUT);
                WxLog.i(TAG, "acquire login wakelock");   
            } catch(Throwable t) {
                WxLog.w(TAG, "acquireLoginWakeLock", t);
            }
        }
    }
    
    public void releaseLoginWakeLock() {
        // The isHeld check skips release on a lock that is not held; any failure is logged, not
        // thrown.
        if(instance.wlTemp != null && instance.wlTemp.isHeld() ) {
            try {
            	instance.wlTemp.release();
                WxLog.i(TAG, "release login wakelock");
            } catch(Throwable t) {
                WxLog.w(TAG, "releaseLoginWakeLock", t);
            }
        }
    }
    
    public void acquireJNIWakeLock() {
        if(!NetworkUtil.isNetworkAvailable(context)){
            return;
        }
        if(instance.jniWl != null && !instance.jniWl.isHeld()) {
            try {
            	instance.jniWl.acquire(ACQUIRE_JNI_WAKELOCK_TIMEOUT); //2seconds
                WxLog.i(TAG, "acquire jni wakelock");   
            } catch(Throwable t) {
                WxLog.w(TAG, "acquireJNIWakeLock", t);
            }
        }        
    }
    
    public void releaseJNIWakeLock() {
        if(instance.jniWl != null && instance.jniWl.isHeld()) {
            try {
            	instance.jniWl.release();
                WxLog.i(TAG, "release jni wakelock");   
            } catch(Throwable t) {
                WxLog.w(TAG, "releaseJNIWakeLock", t);
            }
        }    
    }
    
    /**
     * Called from the alarm receiver; the lock times out after 1000 ms or is released when
     * resetRTCWakeup starts.
     */
    public void acquireHBWakeLock() {
        if(!NetworkUtil.isNetworkAvailable(context)){
            return;
        }
        if(instance.wl != null && !instance.wl.isHeld()) {
            try {
            	instance.wl.acquire(TEMP_ACQUIRE_WAKELOCK_TIMEOUT); // will release in 1 second
                WxLog.i(TAG, "acquire heartbeat wakelock");   
            } catch(Throwable t) {
                WxLog.w(TAG, "acquireHBWakeLock", t);
            }
        }
    }
    
    public void releaseHBWakeLock() {
        if(instance.wl != null && instance.wl.isHeld() ) {
            try {
            	instance.wl.release();
                WxLog.i(TAG, "release heartbeat wakelock");
            } catch(Throwable t) {
                WxLog.w(TAG, "releaseHBWakeLock", t);
            }
        }
    }
    
    /**
     * Unregisters the receiver and drops the instance, so featchInstance then returns null and the
     * next getInstance builds and initialises a new object.
     */
    public static synchronized void recycle() {
        if(instance != null) {
            instance.context.getApplicationContext().unregisterReceiver(instance.alarmWakeupReceiver);
            
            instance.alarmWakeupReceiver = null;
            instance.alarmManager = null;
            instance.wl = null;
            instance.wlTemp = null;
            instance.jniWl = null;
            instance = null;
        }
    }
}
