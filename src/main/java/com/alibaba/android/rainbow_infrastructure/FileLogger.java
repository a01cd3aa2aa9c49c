/*
 * Appends leveled log lines to one file per uid, log type and day, on external storage when it is
 * mounted and in internal files otherwise. init must run first, because it creates the
 * single-thread executor on which record and zipAllLogFiles queue their work, so writes and
 * zipping run in call order off the caller's thread. Before each write, a missing day file
 * triggers pruning to at most 20 .log files, and a file that has reached 10 MiB is renamed aside
 * so a fresh file starts with the device header. zipAllLogFiles hands every .log file and the
 * password to ZipUtil and reports the result on the main thread.
 */
package com.alibaba.android.rainbow_infrastructure;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;
import com.alibaba.android.rainbow_infrastructure.tools.RainbowFileUtil;
import com.alibaba.android.rainbow_infrastructure.tools.ZipUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 日志模块，将日志写入sdcard或内部存储目录
 */
public class FileLogger {
    /* 常规 */
    public static final int TYPE_NORMAL = 0;
    /* IM */
    public static final int TYPE_IM = 1;
    /* mtop */
    public static final int TYPE_MTOP = 2;

    public static final int TYPE_WXIM = 3;

    private static FileLogger instance;

    /**
     * Lines end with CR LF, both in the device header and in every record.
     */
    private final String lineSeparator = "\r\n";
    private final String fieldSeparator = " : ";

    private SimpleDateFormat dateTimeFormat;
    private SimpleDateFormat dateFormat;

    private String deviceInfo;

    private final String logExtension = ".log";
    private final String zipExtension = ".zip";

    /**
     * 10 MiB = 10485760 bytes; archiveLogFile and truncateLogFile act once a file reaches this
     * length.
     */
    private final int maxLogSize = 1024 * 1024 * 10;// 每个log文件最大10M

    /**
     * 1.5 MiB = 1572864 bytes, dropped from the front of a file by truncateLogFile.
     */
    private final int truncateSize = 1024 * 1024 * 3 / 2;// 超过最大size后，裁剪3/2M

    /**
     * Empty until setUid is called, so file names then begin with the separator, e.g.
     * "_normal_<yyyy-MM-dd>.log".
     */
    private String uid = "";

    /**
     * Both are set by init; getLogParentPath decides on each call which one is used.
     */
    public String sdcardLogDir;
    public String memoryLogDir;

    private LogFileFilter logFileFilter = new LogFileFilter();

    private final short maxLogFiles = 20; // 最多保留的日志文件数量

    private ExecutorService executor;

    /**
     * Passed to ZipUtil when zipping. init sets it, and setPassword fills it only while it is
     * empty.
     */
    private String password;

    /**
     * Created with the main looper when the class loads; used to deliver zip results on the main
     * thread.
     */
    private static Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private FileLogger() {
        // dateFormat supplies the day part of file names, so each calendar day gets new files.
        // dateTimeFormat stamps each record to the millisecond.
        dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss.SSS");
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    }

    /**
     * Files under 10 MiB are returned unchanged. A larger file is renamed by inserting "_" plus
     * the current millis before ".log" (e.g. "42_im_D.log" becomes "42_im_D_<millis>.log"). A File
     * for the original, now absent, path is returned, so the next write starts an empty file with
     * the header. The renamed file still ends in ".log" and counts toward the 20-file limit.
     */
    private File archiveLogFile(@NonNull File source) {

        long length = source.length();
        if (length < maxLogSize) {
            return source;
        }
        String path = source.getAbsolutePath();
        String key = "_" + System.currentTimeMillis();
        String subPath = path.substring(0, path.length() - logExtension.length());
        String newPath = new StringBuilder(subPath).append(key).append(logExtension).toString();
        File newFile = new File(newPath);

        // An existing file with the archive name is deleted so the rename target is free.
        if (newFile.exists()) {
            newFile.delete();
        }

        renameFile(source, newFile);

        return new File(path);
    }

    /**
     * The first write to a new day-and-type file prunes old files before the append creates the
     * new one.
     */
    private File getLogFile(int type) {
        File file = new File(buildLogFileName(type));
        if (!file.exists()) {
            deleteLogFiles(false);
        }
        return file;
    }

    private void renameFile(File oldFile, File newFile) {
        if (oldFile.exists()) {
            oldFile.renameTo(newFile);
        }
    }

    /**
     * Creates the internal directory, with one retry if mkdirs fails. The external directory is
     * created only if storage is mounted at this moment.
     */
    private void createLogDirs() {
        File memUser = new File(memoryLogDir);
        if (!memUser.exists()) {
            if (!memUser.mkdirs()) {
                memUser.mkdirs();
            }
        }
        boolean checkExternalStorage = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (checkExternalStorage) {
            File sdcardDir = new File(sdcardLogDir);
            if (!sdcardDir.exists()) {
                sdcardDir.mkdirs();
            }
        }
    }

    public static synchronized FileLogger getInstance() {
        if (instance == null) {
            instance = new FileLogger();
        }
        return instance;
    }

    /**
     * Internal path: <filesDir>/log.
     */
    public static String getMemoryDir(Context context) {
        return context.getFilesDir() + File.separator + "log";
    }

    public static String getSdcardDir(Context context) {
        return RainbowFileUtil.getFilesDir(context) + "/files/log";
    }

    /**
     * Copies the bytes of src from offset to its end into target, replacing target's content. If
     * src is no longer than offset, target is left empty. Errors are printed and all four streams
     * and channels are closed.
     */
    private void copyLogTail(File src, File target, int offset) {
        FileInputStream fis = null;
        FileChannel fic = null;
        FileOutputStream fos = null;
        FileChannel foc = null;
        try {
            fis = new FileInputStream(src);
            fic = fis.getChannel();
            fos = new FileOutputStream(target);
            foc = fos.getChannel();
            if (fic.size() > offset) {
                fic.transferTo(offset, fic.size() - offset, foc);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
                if (fic != null) {
                    fic.close();
                }
                if (fos != null) {
                    fos.close();
                }
                if (foc != null) {
                    foc.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Example: uid "42" with TYPE_IM gives <parent>/42_im_<yyyy-MM-dd>.log.
     */
    private String buildLogFileName(int type) {
        String time = dateFormat.format(new Date());
        return getLogParentPath() + File.separator + uid + '_' + getTypeTag(type) + '_' + time + logExtension;
    }

    /**
     * Builds the header written at the top of every new log file: brand, device, model, product,
     * app version name and version code, one "Name : value" per line. There is no trailing
     * separator; writeLog adds it.
     */
    private void initDeviceInfo(Context context) {

        StringBuilder builder = new StringBuilder();
        builder.append("Brand")
                .append(" : ")
                .append(Build.BRAND)
                .append('\r')
                .append('\n')
                .append("Device")
                .append(" : ")
                .append(Build.DEVICE)
                .append('\r')
                .append('\n')
                .append("Model")
                .append(" : ")
                .append(Build.MODEL)
                .append('\r')
                .append('\n')
                .append("Product")
                .append(" : ")
                .append(Build.PRODUCT)
                .append('\r')
                .append('\n');

        builder.append("VersionName")
                .append(" : ")
                .append(SystemUtils.getVersionName(context))
                .append('\r')
                .append('\n')
                .append("VersionCode")
                .append(" : ")
                .append(SystemUtils.getVersionCode(context));

        deviceInfo = builder.toString();
    }

    /**
     * Shrinks a file that has reached the limit by dropping its first 1.5 MiB. The tail is copied
     * to "<path>.tmp", the source is deleted and the temp file is renamed back. A 10485760-byte
     * file ends at 8912896 bytes.
     */
    private File truncateLogFile(@NonNull File source) {

        long length = source.length();
        if (length < maxLogSize) {
            return source;
        }

        String path = source.getAbsolutePath();
        File target = new File(path + ".tmp");

        // 删除掉前面的记录
        copyLogTail(source, target, truncateSize);
        source.delete();
        renameFile(target, new File(path));
        return new File(path);
    }

    /**
     * Runs on the executor and opens the file in append mode; an empty file gets the device header
     * first. Each record reads "Date : <time> : <LEVEL> : <tag> : <msg>", plus a "Throwable :
     * <toString>" line when a throwable is given, with no stack trace. IO errors are printed, not
     * thrown.
     */
    private void writeLog(int level, String tag, String msg, Throwable throwable, int type) {

        File file = archiveLogFile(getLogFile(type));
        FileOutputStream fos = null;
        FileChannel foc = null;
        try {
            fos = new FileOutputStream(file, true);
            foc = fos.getChannel();

            StringBuilder builder = new StringBuilder();
            if (file.length() == 0) {
                builder.append(deviceInfo)
                        .append(lineSeparator);
            }
            builder.append("Date")
                    .append(fieldSeparator)
                    .append(dateTimeFormat.format(new Date()))
                    .append(fieldSeparator)
                    .append(getLevelName(level))
                    .append(fieldSeparator)
                    .append(tag)
                    .append(fieldSeparator)
                    .append(msg)
                    .append(lineSeparator);
            if (throwable != null) {
                builder.append("Throwable")
                        .append(fieldSeparator)
                        .append(throwable.toString())
                        .append(lineSeparator);
            }
            ByteBuffer bytes = ByteBuffer.wrap(builder.toString().getBytes());
            // A channel write may consume only part of the buffer, so it repeats until all bytes
            // are written.
            while (bytes.hasRemaining()) {
                foc.write(bytes);
            }
        } catch (FileNotFoundException fnfe) {
            fnfe.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } finally {
            try {
                if (foc != null) {
                    foc.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
    }

    /**
     * With all=true, every .log file in the current parent directory is deleted. Otherwise nothing
     * happens below 20 files; at 20 or more, the oldest by last-modified time go until 19 remain,
     * leaving room for the file about to be created. Example: 25 files gives subList(0, 6), so 6
     * are deleted.
     */
    public void deleteLogFiles(boolean all) {
        File[] files = getAllLogFiles();
        if (files == null) {
            return;
        }

        int length = files.length;

        if (!all && length < maxLogFiles) { // 文件数量未超过上限时不删除
            return;
        }

        // Arrays.asList is a fixed-size view of the array; sorting it in place is allowed.
        List<File> fs = Arrays.asList(files);

        Collections.sort(fs, new LogFileAgeComparator());

        List<File> deleteFiles;
        if (all) {
            // 全部删除
            deleteFiles = fs;
        } else {
            deleteFiles = fs.subList(0, length - maxLogFiles + 1);
        }

        for (File f : deleteFiles) {
            f.delete();
        }
    }

    /**
     * Returns null when the parent directory does not exist. Zip archives are excluded because the
     * filter accepts only names ending in ".log".
     */
    public File[] getAllLogFiles() {
        File rootDir = new File(getLogParentPath());
        if (!rootDir.isDirectory()) {
            return null;
        }
        return rootDir.listFiles(logFileFilter);
    }

    /**
     * Checked on every call, so if the mount state changes, later reads and writes move to the
     * other directory.
     */
    public String getLogParentPath() {
        boolean checkExternalStorage = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (checkExternalStorage) {
            return sdcardLogDir;
        } else {
            return memoryLogDir;
        }
    }

    /**
     * Gives <parent>/<uid>_<yyyy-MM-dd>.zip; the ".zip" suffix keeps it out of getAllLogFiles and
     * out of pruning.
     */
    public String getZipFilePath() {
        String time = dateFormat.format(new Date());
        return new StringBuilder(getLogParentPath())
                .append(File.separator)
                .append(uid)
                .append('_')
                .append(time)
                .append(zipExtension)
                .toString();
    }

    /**
     * Must run before record and zipAllLogFiles, which use the executor created here. Calling it
     * again replaces the executor.
     */
    public void init(Context context, String secretKey) {
        password = secretKey;
        executor = Executors.newSingleThreadExecutor();
        sdcardLogDir = getSdcardDir(context);
        memoryLogDir = getMemoryDir(context);
        createLogDirs();// 创建输出目录

        // 初始化设备信息
        initDeviceInfo(context);
    }

    /**
     * Returns at once; the write happens later on the executor, in the order of calls.
     */
    public void record(final int level, final String tag, final String msg, final Throwable throwable, final int type) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                writeLog(level, tag, msg, throwable, type);
            }
        });
    }

    /**
     * Takes effect only while no password is set, so it cannot replace a non-empty key given to
     * init.
     */
    public void setPassword(String password) {
        if (!TextUtils.isEmpty(this.password)) {
            return;
        }
        this.password = password;
    }

    public void setUid(@NonNull String uid) {
        this.uid = uid;
    }

    /**
     * Runs after writes queued earlier. Deletes any existing zip for the day and zips all .log
     * files. Then posts to the listener on the main thread either the zip path or null, when there
     * were no files or zipping failed.
     */
    public void zipAllLogFiles(final ZipUtil.ZipCallback listener) {

        executor.execute(new Runnable() {
            @Override
            public void run() {
                String path = getZipFilePath();
                File f = new File(path);
                if (f.exists()) {
                    f.delete();
                }

                File[] files = getAllLogFiles();
                boolean result = false;
                if (files != null && files.length != 0) {
                    result = !TextUtils.isEmpty(path)
                            && ZipUtil.zipFiles(files, path, password);
                }

                if (listener != null) {
                    final String resultPath = result ? path : null;
                    MAIN_HANDLER.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.completed(resultPath);
                        }
                    });
                }
            }
        });
    }

    /**
     * Unknown types fall back to "normal".
     */
    private String getTypeTag(int type) {
        switch (type) {
            case TYPE_IM:
                return "im";
            case TYPE_MTOP:
                return "mtop";
            case TYPE_WXIM:
                return "wxim";
            case TYPE_NORMAL:
            default:
                return "normal";
        }
    }

    /**
     * Any level other than VERBOSE, INFO, WARN and ERROR, ASSERT included, is labelled "DEBUG".
     */
    private String getLevelName(int level) {
        switch (level) {
            case Log.VERBOSE:
                return "VERBOSE";
            case Log.INFO:
                return "INFO";
            case Log.WARN:
                return "WARN";
            case Log.ERROR:
                return "ERROR";
            case Log.DEBUG:
            default:
                return "DEBUG";
        }
    }

    private class LogFileFilter implements FilenameFilter {
        @Override
        public boolean accept(File dir, String filename) {
            return filename.endsWith(logExtension);
        }
    }

    /**
     * 根据文件的最后修改时间进行排序
     */
    private class LogFileAgeComparator implements Comparator<File> {
        /**
         * Orders files oldest first, with nulls before any file; deleteLogFiles deletes from the
         * front of this order.
         */
        @Override
        public int compare(File file1, File file2) {
            if (file1 == null && file2 == null) {
                return 0;
            }
            if (file1 == null) {
                return -1;
            } else if (file2 == null) {
                return 1;
            }
            if (file1.lastModified() == file2.lastModified()) {
                return 0;
            }
            return file1.lastModified() < file2.lastModified() ? -1 : 1;
        }
    }

}
