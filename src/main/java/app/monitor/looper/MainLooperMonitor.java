/*
 * Watches the Android main looper from its own thread for a message that runs too long. The
 * constructor registers messageLogger, so the main thread stamps lastDispatchTime when each
 * message starts and clears it when the message ends. run() checks that stamp every half
 * timeoutThreshold. Once a message has run for the threshold, it clears the stamp and passes
 * threadNamePrefix to the MainLooperListener. run() first calls samplingCal() to set stopMonitor,
 * and it stops when the thread is interrupted or the WatchConfig reset flag is set.
 */
package app.monitor.looper;

import android.content.Context;
import android.os.Looper;
import android.util.Log;
import android.util.Printer;

import app.monitor.Monitor;
import app.monitor.WatchConfig;

public class MainLooperMonitor extends Thread {
  private static final int DEFAULT_TIMEOUT_MS = 5000;
  public long configuredTimeout;
  public long timeoutThreshold;
  /**
   * Setters restore these defaults on null, so run() never null-checks them.
   */
  private MainLooperListener mainLooperListener = NO_OP_LISTENER;
  private InterruptionListener interruptionListener = DEFAULT_INTERRUPTION_LISTENER;

  private String threadNamePrefix = "";
  private long lastDispatchTime =0;
  public boolean stopMonitor = false;
  public boolean debugMode = false ;
  public boolean samplingDisabled = false ;
  public app.monitor.MainLooperMonitor idleStatusProvider= null;
  public MainLooperMonitor(Context ctx) {
    // Defaults the threshold to 5000 ms.
    this(DEFAULT_TIMEOUT_MS, ctx);
  }

  private static final MainLooperListener NO_OP_LISTENER = new MainLooperListener() {
    @Override
    public void onAppNotResponding(String threadStackTrace) { }
    @Override
    public void onAppMonitorStat(String statName, int stat){}
  };
  private static final InterruptionListener DEFAULT_INTERRUPTION_LISTENER = new InterruptionListener() {
    @Override
    public void onInterrupted(InterruptedException e) {
      Log.w("MainLooperListener", "Interrupted: " + e.getMessage());
    }
  };

  public MainLooperMonitor(long timeoutMs,Context ctx) {
    configuredTimeout = timeoutMs;
    timeoutThreshold = configuredTimeout;
    // track dispatch start/finish of main looper messages
    Looper.getMainLooper().setMessageLogging(messageLogger);
  }

  /**
   * generate a random number between min and max.
   *
   * @param min minimum value.
   * @param max maximum value
   * @return random number between min and max, or 0 on error.
   */
  private int randomBetween(int min, int max) {
    int r = 0;
    try {
      double radomNum = Math.random();
      // Math.random() is below 1, so min 3000 and max 5000 give 3000 plus 0 to 2000, with both
      // ends included.
      r = min + (int) (radomNum * (max - min + 1));

    } catch (final Exception e) {
      Log.e(WatchConfig.TAG, "get random number err", e);
    }
    return r;
  }
  /**
   * Field initializers run before the constructor body, so this Printer exists when it is
   * registered.
   */
  final Printer messageLogger = new Printer() {
    @Override
    public void println(String x) {
              if (x.startsWith(">>>>> Dispatching to")) {
                lastDispatchTime = System.currentTimeMillis() ;
              } else if (x.startsWith("<<<<< Finished to")) {
                lastDispatchTime = 0 ;
              }
            }
  };
  @Override
  public void run() {
          setName("MainLooper_Monitor");
          samplingCal();
          while (!isInterrupted()) {
            //check disable in every run.

            if( Monitor.getInstance().getWatchConfig().reset){
              break;
            }
            try {
              if (!stopMonitor) {
                long long_last_dispatch_time = this.lastDispatchTime ;
                long long_check_time = Math.abs(System.currentTimeMillis()-long_last_dispatch_time) ;
                // A zero stamp means no message is running, and it is skipped. With a 5000 ms
                // threshold, a message stamped at 1000 and checked at 6200 gives 5200 and is
                // reported.
                if (this.lastDispatchTime>0 && long_check_time >= timeoutThreshold){
                  // Clearing the stamp reports a long message only once.
                  lastDispatchTime = 0;
                  mainLooperListener.onAppNotResponding(threadNamePrefix);
                }
                if(idleStatusProvider!=null){
                  if(idleStatusProvider.isIdleStatus()){
                    long sleepTime;
                    // When idle, an extra sleep is added. A threshold of 2000 draws 2000 to 5000,
                    // and subtracting 1000 gives 1000 to 4000 ms. A threshold of 8000 draws 5000
                    // to 8000, and subtracting 4000 also gives 1000 to 4000 ms.
                    if(timeoutThreshold<5000l) {
                       sleepTime = randomBetween((int) (timeoutThreshold), (int) 5000l);
                    }else{
                       sleepTime = randomBetween((int) (5000l), (int) timeoutThreshold);
                    }
                    if(sleepTime>timeoutThreshold/2) {
                      Thread.sleep(sleepTime-timeoutThreshold/2);
                    }
                  }
              }
            }
            // This runs on every pass, even while stopMonitor is true, so a stopped monitor still
            // wakes twice per threshold to re-read the flags.
            Thread.sleep(timeoutThreshold/2);
          } catch (InterruptedException e) {
              // Notifies the interruption listener, then leaves the loop, which ends the thread.
              interruptionListener.onInterrupted(e);
              break;
            }
          }
          Log.w(WatchConfig.TAG,"stuck is close") ;
        }

  public void samplingCal(){
            try{
              if(!debugMode){
                if(!samplingDisabled){
                  // stopMonitor ends up true only when both debugMode and samplingDisabled are
                  // false.
                  stopMonitor = true ;
        }else{
            stopMonitor = false ;
        }
      }else{
                stopMonitor = false ;
              }
            }catch (Exception r){
                Log.e(WatchConfig.TAG,"sampling cal err",r);
              }


          }
  /**
   * Set listener to be notified when {@link Thread#sleep(long)} in {@link #run()} is interrupted.
   * Defaults to logging a warning if sleep is interrupted.
   */
  public MainLooperMonitor setInterruptionListener(InterruptionListener i) {
    if (i == null) {
      interruptionListener = DEFAULT_INTERRUPTION_LISTENER;
    } else {
      interruptionListener = i;
    }
    return this;
  }

  public MainLooperMonitor setMainLooperListener(MainLooperListener i) {
    if (i == null) {
      mainLooperListener = NO_OP_LISTENER;
    } else {
      mainLooperListener = i;
    }
    return this;
  }
  /**
   * Clears the thread name prefix passed to the listener.
   */
  public MainLooperMonitor setReportMainThreadOnly() {
    threadNamePrefix = null;
    return this;
  }
  public MainLooperMonitor setReportThreadNamePrefix(String prefix) {
    // A null prefix becomes an empty string, unlike setReportMainThreadOnly, which stores null.
    threadNamePrefix = (prefix != null) ? prefix : "";
    return this;
  }
  /**
   * Notified when the monitor thread's sleep is interrupted.
   */
  public interface InterruptionListener {
    void onInterrupted(InterruptedException e);
  }

  /**
   * Invoked on the monitor thread.
   */
  public interface MainLooperListener {
    /** Called when a main looper message has been dispatching for at least the timeout */
    void onAppNotResponding(String  stacktrace);
    void onAppMonitorStat(String actName, int used);
  }
  /**
   * Takes effect on the next loop pass, but a value set before start() is overwritten when run()
   * calls samplingCal().
   */
  public void setiSStopMonitor(boolean isStopMonitor){
            stopMonitor = isStopMonitor ;
          }
}
