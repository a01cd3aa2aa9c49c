/*
 * Writes log entries to one text file per user and per day, and can zip all of those files. A
 * single LogService comes from getInstance, and init must run first: it creates the executor, sets
 * the two storage directories and builds the device header. record queues writeLog on a single
 * worker thread, so entries are appended in the order they were recorded. writeLog picks today's
 * file, prunes old files when a new file starts, trims a file that has reached 3 MiB and then
 * appends the entry. zipAllLogFiles runs on the same worker after any queued writes, and reports
 * the zip path, or null, on the main thread.
 */
package com.alibaba.android.rainbow_infrastructure;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import androidx.annotation.NonNull;
import android.text.TextUtils;

import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;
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

public class LogService {

    /**
     * Every entry line and header line ends with this CR LF pair; fields within a line are joined
     * by SEPARATOR.
     */
    private final String CR = "\r\n";
    private final String SEPARATOR = " : ";

    /**
     * LogSelector counts a name as a log only if it ends in LOG_POSTFIX. So zips written beside
     * the logs are never listed, pruned or zipped again.
     */
    private final String LOG_POSTFIX = ".log";
    private final String ZIP_POSTFIX = ".zip";

    /** 最大文件大小 3M */
    private final int MAX_LOG_FILE_SIZE = 3 * 1024 * 1024;
    /** 裁剪掉1.5M */
    private final int CROP_FILE_SIZE = 3 * 1024 * 512;

    /** 共享mHandler，用来发送ui回调 */
    private static Handler mHandler = new Handler(Looper.getMainLooper());
    /** service实例 */
    private static LogService mInstance;
    /** log文件存储路径 */
    public String LOG_PATH_SDCARD_DIR;
    /** 设备没有存储卡时用来存储log文件 */
    public String LOG_PATH_MEMORY_DIR;

    /** log file names should start with uid */
    private String mUid = "";

    /** 异步写入用 */
    private ExecutorService mExecutorService;

    /**
     * Built once in init. writeLog puts it at the top of a file only while that file is empty.
     */
    private String mDeviceInfo;

    private LogSelector mLogSelector;

    /** 日志文件最多保留的个数 */
    private final short MAX_KEEP_COUNT = 10;

    private LogService() {
        mLogSelector = new LogSelector();
    }

    /**
     * Creates the single instance lazily; the method is synchronized so two threads cannot each
     * build one. The instance still needs init before it is used.
     */
    public static synchronized LogService getInstance() {
        if (null == mInstance) {
            mInstance = new LogService();
        }
        return mInstance;
    }

    public void init(Context context) {
        // A single thread, so the writes and zips queued here run one at a time, in submission
        // order. record and zipAllLogFiles both use this field, so calling them before init throws
        // a NullPointerException.
        mExecutorService = Executors.newSingleThreadExecutor();
        // The external directory under the app's Android/data folder. getLogParentPath uses it
        // only while external storage is mounted.
        LOG_PATH_SDCARD_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + context.getPackageName() + "/files/" + "log";

        // The fallback directory inside the app's private data folder, used when external storage
        // is not mounted.
        LOG_PATH_MEMORY_DIR = "/data/data/" + context.getPackageName() + File.separator + "log";

        createLogDir();

        // The header in every file shows the device values as they were at init time.
        initDeviceInfo(context);
    }


    /**
     * Changes the name prefix of files used after this call. Until it is called the prefix is
     * empty, which gives names like _yyyy-MM-dd.log.
     */
    public void setUid(@NonNull String uid) {
        mUid = uid;
    }

    /**
     * 日志级别类型
     */
    private String getPriorityString(int priority) {
        // Maps the android.util.Log priorities 2 to 6 to labels. Any other number, such as 7 for
        // ASSERT, is written as DEBUG.
        String priorityString = "DEBUG";
        switch (priority) {
            case 2:
                priorityString = "VERBOSE";
                break;
            case 3:
                priorityString = "DEBUG";
                break;
            case 4:
                priorityString = "INFO";
                break;
            case 5:
                priorityString = "WARN";
                break;
            case 6:
                priorityString = "ERROR";
                break;
            default:
                priorityString = "DEBUG";
                break;
        }

        return priorityString;
    }

    /**
     * 格式化并写入文件，异步操作
     */
    public void record(final int priority, final String tag, final String msg, final Throwable tr) {
        // The arguments are final so the task can format them later on the worker thread; the
        // caller returns at once.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                writeLog(priority, tag, msg, tr);
            }
        };

        mExecutorService.execute(task);
    }


    /**
     * Lists only the .log files in the current parent directory, which depends on the mount state.
     * Returns null when that directory does not exist, and listFiles can also return null.
     */
    public File[] getAllLogFiles() {
        File parent = new File(getLogParentPath());
        if (null != parent && parent.isDirectory()) {
            File[] files = parent.listFiles(mLogSelector);
            return files;
        } else {
            return null;
        }
    }

    public void zipAllLogFiles(final ZipUtil.ZipCallback callback) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // The zip is named uid_yyyy-MM-dd.zip in the log folder, so two zips made on the
                // same day get the same path.
                String outFilePath = getZipFilePath();

                File[] logFiles = getAllLogFiles();
                String result = null;

                // result stays null when there are no logs, when the path is empty or when
                // zipFiles fails. The callback can therefore treat a non-null path as success.
                if (null != logFiles && logFiles.length != 0 && !TextUtils.isEmpty(outFilePath)) {
                    boolean success = ZipUtil.zipFiles(logFiles, outFilePath);
                    if (success) {
                        result = outFilePath;
                    }
                }
                if (null != callback) {
                    final String fileName = result;
                    // The callback is posted to the main looper, so it runs on the UI thread even
                    // though the zip ran on the worker.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.completed(fileName);
                        }
                    });
                }
            }
        };

        mExecutorService.execute(task);
    }

    /**
     * 格式化并写入文件，同步操作
     */
    private void writeLog(int priority, String tag, String msg, Throwable tr) {
        /** file构成:
         *  设备信息 : Brand : Device : Model : Product : VersionName : VersionCode  换行
         *  日志信息 : 日期 : 日志级别 : TAG : CONTENT 换行
         *  tr信息 : Throwable : tr.toString  换行
         */
        FileChannel outChannel = null;

        // The order matters here. Choosing the file may prune old files, and trimming must finish
        // before the stream opens, because trimming deletes and replaces the file at this path.
        File writeFile = buildWriteFile();
        //如果文件太大，裁剪掉一部分
        writeFile = trimLogFile(writeFile);

        FileOutputStream fos = null;
        try {
            // Append mode keeps the existing content, and opening the stream creates the file if
            // it does not exist yet.
            fos = new FileOutputStream(writeFile, true);
            //写入
            outChannel = fos.getChannel();

            //格式化
            StringBuilder sb = new StringBuilder();
            // The length is read after opening, so a new or empty file reads 0 and gets the device
            // header before its first entry.
            if (0 == writeFile.length()) {//添加设备信息
                sb.append(mDeviceInfo).append(CR);
            }
            // Each entry has the form "Date : yyyy-MM-dd_HH:mm:ss : LEVEL : tag : msg" followed by
            // CR LF. A Throwable adds one more line with its toString, not its stack trace.
            sb.append("Date").append(SEPARATOR).append(mLogContentDataFormat.format(new Date())).append(SEPARATOR);
            sb.append(getPriorityString(priority)).append(SEPARATOR).append(tag).append(SEPARATOR);
            sb.append(msg).append(CR);
            if (null != tr) {
                sb.append("Throwable").append(SEPARATOR).append(tr.toString()).append(CR);
            }

            // The bytes use the platform's default charset. The loop repeats because a channel
            // write may take only part of the buffer.
            ByteBuffer outBuffer = ByteBuffer.wrap(sb.toString().getBytes());
            while (outBuffer.hasRemaining()) {
                outChannel.write(outBuffer);
            }

        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // I/O errors are only printed, so a failed write loses just that entry and later
            // entries are still attempted.
            try {
                if (null != outChannel) {
                    outChannel.close();
                }
                if (null != fos) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
//    @-----------------------------------------日志文件管理-------------------------------------------------
    /**
     * 组装写入日志文件
     */
    private File buildWriteFile() {
        // The file name holds only the day, so all of a day's entries share one file. Pruning runs
        // only when that file does not exist yet, which is once per new file.
        File file = new File(getLogFilePath());
        //创建新的返回
        if (!file.exists()) {
            // log文件达到10个时删除最旧的
            deleteLogFiles(false);
        }
        return file;
    }

    /**
     * 获取log文件路径
     */
    private String getLogFilePath() {
        String filePath = null;
        String timestamp = mFileNameDataFormart.format(new Date());
        StringBuilder sb = new StringBuilder();
        sb.append(getLogParentPath()).append(File.separator).append(mUid).append("_").append(timestamp).append(LOG_POSTFIX);

        filePath = sb.toString();

        return filePath;
    }

    public String getLogParentPath() {
        // The mount state is checked on every call, so if it changes while the app runs, new
        // writes, listings and zips switch to the other directory.
        return !Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ? LOG_PATH_MEMORY_DIR : LOG_PATH_SDCARD_DIR;
    }

    /**
     * 获取log zip文件路径
     */
    public String getZipFilePath() {
        String outFilePath = null;
        String timestamp = mFileNameDataFormart.format(new Date());
        StringBuilder sb = new StringBuilder(getLogParentPath());
        sb.append(File.separator);
        sb.append(mUid).append("_").append(timestamp).append(ZIP_POSTFIX);

        outFilePath = sb.toString();

        return outFilePath;
    }

    /**
     * create log folder
     */
    private void createLogDir() {
        //创建不管sdcard存不存在
        File file = new File(LOG_PATH_MEMORY_DIR);
        // The private directory is created even when external storage is present, because
        // getLogParentPath falls back to it. mkdirs is tried a second time if the first attempt
        // fails.
        if (!file.isDirectory()) {
            //创建失败时再尝试一次
            if (!file.mkdirs()) {
                file.mkdirs();
            }
        }

        // The external directory is created only if storage is mounted when init runs.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            file = new File(LOG_PATH_SDCARD_DIR);
            if (!file.isDirectory()) {
                file.mkdirs();
            }
        }
    }

    /**
     * 删除log文件
     */
    public void deleteLogFiles(boolean isClearAll) {
        File[] files = getAllLogFiles();

        if (null == files) {
            return;
        }

        // Pruning leaves room for one new file. With 12 files, the list is sorted oldest first and
        // subList(0, 12 - 10 + 1) deletes the 3 oldest, leaving 9. With isClearAll set, every
        // listed .log file is deleted.
        if (isClearAll || files.length >= MAX_KEEP_COUNT) {
            // Arrays.asList writes through to the array, so sorting it in place works; nothing is
            // added to it or removed from it.
            List<File> list = Arrays.asList(files);
            Collections.sort(list, new FileComparator());
            if (!isClearAll) {
                list = list.subList(0, list.size() - MAX_KEEP_COUNT + 1);
            }
            for (File file : list) {
                file.delete();
            }
        }
    }

    /**
     * 日志文件长度达到3M，裁剪掉开头的1.5M
     */
    private File trimLogFile(@NonNull File file) {
        // The limits are 3,145,728 bytes and a crop of 1,572,864 bytes. A 3,200,000-byte file
        // keeps its last 1,627,136 bytes: these are copied to path.tmp, the original is deleted,
        // and the tmp file is renamed back to the original path. The size is checked before the
        // write, so a file can exceed 3 MiB by one entry.
        if (file.length() >= MAX_LOG_FILE_SIZE) {
            String path = file.getAbsolutePath();
            File mapFile = new File(path + ".tmp");
            fileChannelCopy(file, mapFile, CROP_FILE_SIZE);
            //删除旧文件
            file.delete();
            //重命名新文件
            copyFile(mapFile, new File(path));
            file = new File(path);
        }
        return file;
    }

    private static class FileComparator implements Comparator<File> {

        @Override
        public int compare(File lhs, File rhs) {
            // Sorts oldest first by modification time. It never returns 0, so files with equal
            // times have no defined order.
            return lhs.lastModified() < rhs.lastModified() ? -1 : 1;
        }

    }
//    @------------------------------------用到的一些工具的方法--------------------------------------------------
    /**
     * 日志内容日期格式
     */
    private SimpleDateFormat mLogContentDataFormat = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss");

    /**
     * 文件名日期格式
     */
    private SimpleDateFormat mFileNameDataFormart = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * 文件过滤器
     */
    private class LogSelector implements FilenameFilter {

        @Override
        public boolean accept(File dir, String filename) {
            // Only the suffix is matched, not the uid prefix, so log files of every uid in the
            // folder are listed, pruned and zipped.
            if (filename.endsWith(LOG_POSTFIX)) {
                return true;
            }
            return false;
        }

    }

    /**
     * 高效复制 并只取部分内容
     */
    private void fileChannelCopy(File src, File dst, int skipLength) {
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
        FileChannel inchannel = null;
        FileChannel outchannel = null;
        try {
            inputStream = new FileInputStream(src);
            outputStream = new FileOutputStream(dst);
            inchannel = inputStream.getChannel();
            outchannel = outputStream.getChannel();
            // When the source is no larger than skipLength, nothing is transferred and dst is left
            // as an empty file.
            if (inchannel.size() > skipLength) {
                inchannel.transferTo(skipLength, inchannel.size() - skipLength, outchannel);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (null != inputStream) {
                    inputStream.close();
                }
                if (null != inchannel) {
                    inchannel.close();
                }
                if (null != outputStream) {
                    outputStream.close();
                }
                if (null != outchannel) {
                    outchannel.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void copyFile(File src, File dst) {
        // Renames src onto dst when src exists; the result of renameTo has no effect.
        if (src.exists() && !src.renameTo(dst)) {
        }
    }

    /**
     * 记录设备信息
     */
    private void initDeviceInfo(Context context) {
        // Header lines are separated by CR LF. The last line has none because writeLog adds CR
        // after the header.
        StringBuilder sb = new StringBuilder();
        sb.append("Brand").append(SEPARATOR).append(Build.BRAND).append(CR);
        sb.append("Device").append(SEPARATOR).append(Build.DEVICE).append(CR);
        sb.append("Model").append(SEPARATOR).append(Build.MODEL).append(CR);
        sb.append("Product").append(SEPARATOR).append(Build.PRODUCT).append(CR);
        sb.append("VersionName").append(SEPARATOR).append(SystemUtils.getVersionName(context)).append(CR);
        sb.append("VersionCode").append(SEPARATOR).append(SystemUtils.getVersionCode(context));

        mDeviceInfo = sb.toString();
    }

}
