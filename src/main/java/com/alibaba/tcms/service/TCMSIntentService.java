/*
 * Runs each start request on a private background thread: onCreate starts a HandlerThread and
 * binds a handler to its looper, onStart wraps the intent in a Message, and the handler passes it
 * to the subclass's onHandleIntent. Requests are handled one at a time in arrival order, and
 * onDestroy stops the looper.
 */
package com.alibaba.tcms.service;

import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.alibaba.mobileim.channel.util.WxLog;

public abstract class TCMSIntentService extends WXForegroundBaseService
{
    private volatile HandlerThread thread;
    private volatile Looper mServiceLooper;
    private volatile ServiceHandler mServiceHandler;
    private String mName;
    private boolean mRedelivery;

    private final class ServiceHandler extends Handler
    {
        public ServiceHandler(Looper looper)
        {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg)
        {
            onHandleIntent((Intent) msg.obj);
        }
    }

    public TCMSIntentService(String name)
    {
        super();
        mName = name;
    }

    public void setIntentRedelivery(boolean enabled)
    {
        mRedelivery = enabled;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        thread = new HandlerThread("IntentService[" + mName + "]");
        thread.start();

        mServiceLooper = thread.getLooper();
        // The handler must exist before onStart runs, since onStart posts through it.
        mServiceHandler = new ServiceHandler(mServiceLooper);
    }

    @Override
    public void onStart(Intent intent, int startId)
    {
        WxLog.d("TCMSIntentService", "onStart----");
        Message msg = mServiceHandler.obtainMessage();
        msg.arg1 = startId;
        msg.obj = intent;
        mServiceHandler.sendMessage(msg);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        onStart(intent, startId);
        return START_STICKY;
    }

    @Override
    public void onDestroy()
    {
        if (mServiceLooper != null)
        {
            // quit discards messages still queued, so intents not yet handled are dropped rather
            // than run.
            mServiceLooper.quit();
            thread = null;
            mServiceLooper = null;
            mServiceHandler = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    /**
     * Called on the worker thread, not the main thread; a long call delays every queued intent
     * behind it.
     */
    protected abstract void onHandleIntent(Intent intent);
}
