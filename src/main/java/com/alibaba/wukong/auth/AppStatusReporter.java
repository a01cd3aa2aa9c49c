/*
 * Reports the app's foreground and background state to the server through the app status RPC
 * service. A process-wide singleton registers one lifecycle tracker with the LIFECYCLE artifact.
 * The tracker reacts to activity resume and stop events on the main thread and schedules delayed
 * runnables on a main-looper handler. Those runnables hand the actual RPC to the shared executor.
 * The flags inBackground, statusOnline and lastActivityHash are shared between the main-thread
 * callbacks and the executor tasks, which is why they are volatile.
 */
package com.alibaba.wukong.auth;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.doraemon.Doraemon;
import com.alibaba.doraemon.lifecycle.ActivityLifecycleCallbacksCompat;
import com.alibaba.doraemon.lifecycle.LifecycleMonitor;
import com.alibaba.wukong.Callback;
import com.alibaba.wukong.WKManager;
import com.alibaba.wukong.base.RPCBaseRequestHandler;
import com.alibaba.wukong.base.RPCRequestFilter;
import com.alibaba.wukong.idl.trace.client.AppStatusService;
import com.selrovel.idl.client.BaseRequestHandler;
import com.selrovel.idl.client.ServiceFactory;

public class AppStatusReporter {
  /**
   * Guards registerCallbacks so that repeated calls add only one tracker; it is read and written
   * under the instance lock.
   */
  private boolean mRegistered = false;

  private static AppStatusReporter instance;

  private AppStatusReporter() {

  }

  /**
   * Creates the single instance on first use; synchronization on the class keeps concurrent first
   * calls from creating two.
   */
  public static synchronized AppStatusReporter getInstance() {
    if (instance == null) {
      instance = new AppStatusReporter();
    }
    return instance;
  }

  public synchronized void registerCallbacks() {
    if (mRegistered) {
      return;
    }

    // The artifact is cast and used without a null check, so it must already be available when
    // this runs.
    LifecycleMonitor monitor = (LifecycleMonitor) Doraemon.getArtifact("LIFECYCLE");
    monitor.registerActivityLifecycleCallbacks(new AppStatusTracker());

    // Set only after registration returns, so if registration throws, a later call tries again.
    mRegistered = true;
  }

  /**
   * Reports to the server when the app comes to the foreground, and when it has stayed in the
   * background for 1.5 minutes.
   */
  static class AppStatusTracker extends ActivityLifecycleCallbacksCompat {
    /**
     * Starts true so that a stop arriving before any resume schedules nothing; every resume clears
     * it, and only the background task sets it again.
     */
    private volatile boolean inBackground = true;
    /**
     * Decides whether a resume schedules a foreground report. A successful status 0 report or a
     * failed status 1 report sets it false; a successful status 1 report, a failed status 0 report
     * or a disconnected client sets it true.
     */
    private volatile boolean statusOnline = true;
    /**
     * Hash of the most recently resumed activity, so only stopping that activity starts the
     * background timer and stops of older activities are ignored.
     */
    private volatile int lastActivityHash;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable backgroundRunnable = new Runnable() {
      public void run() {
        WKManager.getExecutor().execute(new Runnable() {
          @Override
          public void run() {
            // Set before the connection check, so no further background report is scheduled until
            // an activity resumes again.
            inBackground = true;
            if (!WKManager.isConnected()) {
              statusOnline = true;
              return;
            }
            // Status 1 is sent for the background state.
            switchStatus(1, new Callback<Void>() {
              @Override
              public void onSuccess(Void result) {
                statusOnline = true;
              }

              @Override
              public void onException(String code, String reason) {
                statusOnline = false;
              }

              @Override
              public void onProgress(Void data, int progress) {
              }
            });
          }
        });
      }
    };

    private Runnable foregroundRunnable = new Runnable() {
      public void run() {
        WKManager.getExecutor().execute(new Runnable() {
          @Override
          public void run() {
            if (!WKManager.isConnected()) {
              statusOnline = true;
              return;
            }
            // Status 0 is sent for the foreground state.
            switchStatus(0, new Callback<Void>() {
              @Override
              public void onSuccess(Void result) {
                statusOnline = false;
              }

              @Override
              public void onProgress(Void data, int progress) {
                // do nothing
              }

              @Override
              public void onException(String code, String reason) {
                statusOnline = true;
              }
            });
          }
        });
      }
    };

    public void onActivityResumed(Activity activity) {
      inBackground = false;
      lastActivityHash = activity.hashCode();
      if (statusOnline) {
        // With the 200 ms delay and the removal below, a quick switch between activities cancels
        // any pending background report; a pending foreground task is not cancelled anywhere.
        mHandler.postDelayed(foregroundRunnable, 200);
      }
      mHandler.removeCallbacks(backgroundRunnable);
    }

    public void onActivityStopped(Activity activity) {
      if (!inBackground && (lastActivityHash == activity.hashCode())) {
        // Cast to long before multiplying: 90 * 1000 = 90000 ms, the 1.5 minute wait, and a resume
        // inside that window removes the task.
        mHandler.postDelayed(backgroundRunnable, (long) 90 * 1000);
      }
    }

    /**
     * Builds a fresh handler on each call and adds a filter with a 5000 ms timeout before the
     * request. It then sends the status through the service obtained from ServiceFactory, and the
     * callback receives the success or the exception.
     */
    private void switchStatus(int status, Callback<Void> callback) {
      BaseRequestHandler<Void> handler = new RPCBaseRequestHandler<Void>(callback) {};
      RPCRequestFilter requestFilter = new RPCRequestFilter();
      requestFilter.setTimeout(5000);
      handler.addBeforeFiler(requestFilter);

      AppStatusService appStatusService = ServiceFactory
          .get(AppStatusService.class);
      appStatusService.switchTo(status, handler);
    }

    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    public void onActivityStarted(Activity activity) {
    }

    public void onActivityPaused(Activity activity) {
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    public void onActivityDestroyed(Activity activity) {
    }
  }
}
