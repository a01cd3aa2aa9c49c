/*
 * Makes the runtime dump the stacks of its own process and forwards this app's part of the dump to
 * the interceptor. dumpTrace always runs kill -3 on its own pid. Only when more than
 * MonitorConstants.dumpTraceTime has passed since the last reset does it first stop the /data/anr/
 * observer, truncate traces.txt and restart watching. When a file whose name contains "trace" is
 * closed after writing, the observer parses it with readTraceFile and passes non-empty text to
 * onDeadLock. The last-reset time is static, so all instances share it.
 */
package com.alibaba.wxlib.thread.threadpool.monitor;

import android.os.FileObserver;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.wxlib.util.IMPrefsTools;
import com.alibaba.wxlib.util.ShellUtils;
import com.alibaba.wxlib.util.SysUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;

public class TraceManager {

    private static final String TAG = TraceManager.class.getSimpleName();
    /**
     * The trailing slash matters because readTraceFile prepends this path to the file name from
     * the event.
     */
    private static final String ANR_DIR = "/data/anr/";
    private FileObserver mTraceObserver;
    private static AtomicLong mLastDumpTraceTime;
    private String mPackageName;
    protected BlockInterceptor mBlockInterceptor;
    /**
     * Starting at 0 lets the first event be handled.
     */
    private long mLastDealTime=0L;

    public TraceManager(BlockInterceptor blockInterceptor, String packageName) {
        this.mPackageName = packageName;
        mBlockInterceptor = blockInterceptor;
        // CLOSE_WRITE fires after a writer closes the file, so the dump is complete when it is
        // read. Watching begins only in startMonitor.
        mTraceObserver = new FileObserver(ANR_DIR,
                FileObserver.CLOSE_WRITE) {
            @Override
            public void onEvent(int event, String path) {
                if (null == path || !path.contains("trace")){
                    return;
                }
                long now=System.currentTimeMillis();
                // mLastDealTime is updated even when parsing yields nothing, so every event within
                // 100000 ms of the last handled one is dropped.
                if(now-mLastDealTime<=100000){
                    // 防止写一次多次通知的情况，100秒之内不会重复处理之前的文件
                    return;
                }

                StringBuilder stringBuilder = readTraceFile(path);
                if (stringBuilder != null) {
                    String s = stringBuilder.toString();
                    if (mBlockInterceptor != null && !TextUtils.isEmpty(s)) {
                        mBlockInterceptor.onDeadLock(s);
                    }
                }

                //更新上一次处理trace文件的时间
                mLastDealTime=System.currentTimeMillis();
            }
        };
    }

    public void dumpTrace() {
        startMonitor();
        int pid = android.os.Process.myPid();
        // SIGQUIT makes the Android runtime write the stacks of all threads to the ANR trace file.
        String cmd = " kill -3 " + pid;
        ShellUtils.execCommand(cmd,
                false);
    }

    private void startMonitor() {
        synchronized (this) {
            try {
                if (mLastDumpTraceTime == null) {
                    // The value persists across processes; the default of 0 makes the first dump
                    // always reset.
                    long time = IMPrefsTools.getLongPrefs(SysUtil.getApplication(), "save_trace_time", 0L);
                    mLastDumpTraceTime = new AtomicLong(time);
                }
                // 距上次dump超过MonitorConstants.dumpTraceTime才再次dump；存储时间为毫秒
                if (System.currentTimeMillis() - mLastDumpTraceTime.longValue() > MonitorConstants.dumpTraceTime) {
                    if (mTraceObserver != null) {
                        // The observer is stopped so the close-write event caused by truncating
                        // the file is not delivered.
                        mTraceObserver.stopWatching();
                    }
                    clearTrace();
                    if (mTraceObserver != null) {
                        mTraceObserver.startWatching();
                    }
                    mLastDumpTraceTime.set(System.currentTimeMillis());
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 清空Trace文件数据
     */
    public void clearTrace() {
        // Opening without append truncates the file; a single zero byte is then written. Failures
        // are only printed.
        File file = new File(ANR_DIR + "traces.txt");
        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(file);
            stream.write(0);
            stream.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns an empty builder when the path is empty, the file is missing, or the Cmd line lacks
     * the package name. Returns null when no end marker follows. Otherwise it returns the header,
     * the Cmd line, the first line after the Cmd line, and each blank-line-terminated block after
     * the first that mentions the package.
     */
    private StringBuilder readTraceFile(String path) {

        StringBuilder traceSb = new StringBuilder();
        if(!TextUtils.isEmpty(path)) {

            File file = new File(ANR_DIR+path);
            if (file.exists()) {
                FileReader reader = null;
                BufferedReader bfreader = null;
                try {
                    reader = new FileReader(file);
                    bfreader = new BufferedReader(reader);
                    Pattern headerPattern = Pattern.compile("-{5}\\spid\\s\\d+\\sat\\s\\d+-\\d+-\\d+\\s\\d{2}:\\d{2}:\\d{2}\\s-{5}");
                    Pattern tailPattern = Pattern.compile("-{5}\\send\\s\\d+\\s-{5}");
                    Pattern commandPattern = Pattern.compile("Cmd\\sline:\\s(\\S+)");

                    // Both lookups consume lines from the same reader, so the Cmd line is searched
                    // only after the header.
                    String pidStr = getMatchedPattern(bfreader, headerPattern);
                    Log.e(TAG,"pidStr " + pidStr);
                    String cmdLineStr = getMatchedPattern(bfreader, commandPattern);
                    Log.e(TAG,"cmdLineStr " + cmdLineStr);
                    // A dump from another process yields an empty result, which onEvent ignores.
                    if (!TextUtils.isEmpty(cmdLineStr) && cmdLineStr.contains(mPackageName)) {
                        traceSb.append(pidStr).append("\n").append(cmdLineStr).append("\n");
                        // Two patterns select the varargs overload. Collection starts after the
                        // Cmd line, restarts at any later header, and ends at the end marker.
                        StringBuilder traceDetailsContentBuilder = getMatchedPattern(bfreader, headerPattern, tailPattern);
                        if (traceDetailsContentBuilder != null) {
                            traceSb.append(traceDetailsContentBuilder);
                            String traceStr = traceSb.toString();
                            String[] traces = traceStr.split("\n");
                            if (traces != null) {
                                traceSb = new StringBuilder();
                                List<StringBuilder> sbList = new ArrayList<StringBuilder>();
                                String publicLock = "";
                                for (int i = 0; i < traces.length; i++) {
                                    traceSb.append(traces[i]);
                                    // traces[0] and traces[1] are the header and the Cmd line, so
                                    // index 2 is the first line after the Cmd line.
                                    if (i == 2) {
                                        publicLock = traces[2];
                                    }
                                    // A blank line closes the current block. Text after the last
                                    // blank line is never added to sbList.
                                    if (traces[i].equals("")) {
                                        sbList.add(traceSb);
                                        traceSb = new StringBuilder();
                                    } else {
                                        traceSb.append("\n");
                                    }
                                }
                                traceSb = new StringBuilder();
                                traceSb.append(pidStr).append("\n").append(cmdLineStr).append("\n").append(publicLock).append("\n");
                                if (sbList.size() > 0) {
                                    // Starts at 1 to skip block 0, which holds the header, the Cmd
                                    // line and the lines before the first blank.
                                    for (int i = 1; i < sbList.size(); i++) {
                                        if (sbList.get(i).toString().contains(mPackageName)) {
                                            traceSb.append(sbList.get(i));
                                            traceSb.append("\n");
                                        }
                                    }
                                }
                            }
                        } else {
                            traceSb = null;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    WxLog.e(TAG,"readTraceFile is error --->"+e.getMessage());
                } finally {

                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (bfreader != null) {
                        try {
                            bfreader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return traceSb;
    }

    /**
     * Consumes lines until one matches fully and returns it, or returns null at end of file.
     * Successive calls continue where the last one stopped.
     */
    private String getMatchedPattern(BufferedReader reader, Pattern pattern) throws IOException {
        if (reader != null && pattern != null) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (pattern.matcher(line).matches()) {
                    return line;
                }
            }
        }
        return null;
    }

    /**
     * The first pattern restarts collection and the last one ends it, returning every line from
     * the latest start through the end line. It returns null if the end line never appears.
     */
    private StringBuilder getMatchedPattern(BufferedReader reader, Pattern... patterns) throws IOException {
        StringBuilder builder = new StringBuilder();
        if (reader != null && patterns != null) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (patterns[0].matcher(line).matches()) {
                    builder = new StringBuilder();
                }
                if (builder != null) {
                    builder.append(line);
                    builder.append("\n");
                }
                if (patterns[patterns.length - 1].matcher(line).matches()) {
                    return builder;
                }
            }
        }
        return null;
    }

}
