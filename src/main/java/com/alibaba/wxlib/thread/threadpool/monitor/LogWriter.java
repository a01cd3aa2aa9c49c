/*
 * Appends stack dumps to .log files in a "monitor" folder under the app log path, and lists or
 * deletes them. The public saveFile names each file from the "trace" prefix plus the current time
 * to the second, so writes within one second go to the same file. cleanObsolete deletes files last
 * modified more than seven days ago, and deleteAll deletes every .log file. Both get their files
 * from getLogFiles, which creates the folder if it is absent.
 */
package com.alibaba.wxlib.thread.threadpool.monitor;

import android.util.Log;

import com.alibaba.wxlib.util.SysUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 日志记录类
 */
public class LogWriter {

    private static final String TAG = "LogWriter";
    /**
     * Held by cleanObsolete while it deletes old files.
     */
    private static final Object SAVE_DELETE_LOCK = new Object();
    /**
     * Seven days is 604,800,000 ms.
     */
    private static final long OBSOLETE_DURATION = 7L * 24 * 60 * 60 * 1000;

    private static final SimpleDateFormat TIME_FORMATTER = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss", Locale.CHINA);

    // can't instantiate
    private LogWriter() {
        throw new InstantiationError("Must not instantiate this class");
    }

    /**
     * Synchronized on the class, so concurrent saves are written one at a time.
     */
    public static synchronized void saveFile(final String stack) {
        saveFile("trace", stack);
    }

    public static void cleanObsolete() {
        long current = System.currentTimeMillis();
        File[] files = getLogFiles();
        // Null means the folder is missing or could not be listed.
        if (files == null || files.length <= 0) {
            return;
        }
        synchronized (SAVE_DELETE_LOCK) {
            for (File file : files) {
                // Example: a file modified eight days ago differs by 691,200,000 ms, which is over
                // the limit, so it is deleted.
                if (current - file.lastModified() > OBSOLETE_DURATION) {
                    file.delete();
                }
            }
        }
    }

    public static void deleteAll() {
        // Any failure, including one while listing, is logged and not passed on.
        try {
            File[] files = getLogFiles();
            if (files != null && files.length > 0) {
                for (File file : files) {
                    file.delete();
                }
            }
        } catch (Throwable e) {
            Log.e(TAG, "deleteAll: ", e);
        }
    }

    /**
     * 保存并返回日志文件路径
     * @param type type
     * @param content string
     * @return file path
     */
    private static String saveFile(String type, String content) {
        FileOutputStream fos = null;
        OutputStreamWriter writer = null;
        BufferedWriter bufferedWriter = null;
        // Stays empty if an error happens before the path is built, for example while finding the
        // folder.
        String filePath = "";
        try {
            File storeDirectory = detectedMonitorDirectory();
            long current = System.currentTimeMillis();
            // The name is the type, a hyphen, the formatted time and ".log"; the formatted time
            // contains a space and colons.
            filePath = storeDirectory.getAbsolutePath() + "/" + type + "-" + TIME_FORMATTER.format(current) + ".log";
            Log.e("hj", "------ " + filePath);

            // Opened in append mode, so a second write in the same second adds to the file instead
            // of replacing it.
            fos = new FileOutputStream(filePath, true);
            writer = new OutputStreamWriter(fos, "UTF-8");
            bufferedWriter = new BufferedWriter(writer);
            // Each entry begins with a blank line and a timestamp line, followed by the content
            // with no trailing newline.
            bufferedWriter.newLine();
            bufferedWriter.write(TIME_FORMATTER.format(current) + "(write log time)");
            bufferedWriter.newLine();
            bufferedWriter.write(content);
            bufferedWriter.flush();
        } catch (Throwable t) {
            // Write errors are only logged; the path is still returned once it was built.
            Log.e(TAG, "save: ", t);
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
                if (writer != null) {
                    writer.close();
                }
                if (bufferedWriter != null) {
                    bufferedWriter.close();
                }
            } catch (Exception e) {
                Log.e(TAG, "save: ", e);
            }
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return filePath;
    }

    static String getPath() {
        return SysUtil.getLogPath() + "/monitor";
    }

    static File detectedMonitorDirectory() {
        File file = new File(getPath());
        if (!file.exists()) {
            // The result of mkdirs is not checked; getLogFiles tests whether the folder exists
            // afterwards.
            file.mkdirs();
        }
        return file;
    }

    public static File[] getLogFiles() {
        File dir = detectedMonitorDirectory();
        // Returns null when the path is missing or is not a folder, so callers must handle null.
        if (!dir.exists() || !dir.isDirectory()) {
            return null;
        }
        return dir.listFiles(new MonitorLogFileFilter());
    }

    private static class MonitorLogFileFilter implements FilenameFilter {

        private String TYPE = ".log";

        MonitorLogFileFilter() {
        }

        @Override
        public boolean accept(File dir, String name) {
            // Accepts names ending in ".log"; the match is case-sensitive.
            if (name.endsWith(TYPE)) {
                return true;
            }
            return false;
        }
    }
}
