/*
 * Stores typed settings (string, int, long, float) for the app in a private SharedPreferences
 * file. A read first consults a properties file in the public Pictures directory when SysUtil
 * reports share channel domain 2, and the public string getter always does so. If that lookup
 * yields nothing, the read falls back to SharedPreferences. Writes go through one path, locked on
 * the singleton, that commits to SharedPreferences and moves domain 2 to 3. The Properties cache
 * is static state shared by every external read.
 */
package com.alibaba.wxlib.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.wxlib.util.SysUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileLock;
import java.util.Map;
import java.util.Properties;

/**
 * 持久化管理
 */
public class PersistManager {
    private static final String TAG = "PersistManager";
    /**
     * Type codes select the branch in every read and write; a code outside 0 to 3 makes reads
     * return null and writes commit an empty edit.
     */
    private static final int STRING_TYPE = 0;
    private static final int INTEGER_TYPE = 1;
    private static final int LONG_TYPE = 2;
    private static final int FLOAT_TYPE = 3;
    /**
     * Eagerly created singleton; its monitor serializes writes in putObject.
     */
    private static final PersistManager instance = new PersistManager();
    private static Properties properties = null; // 缓存写入到外部存储的属性kv
    /**
     * Name of the private preference file used by every read, write and clearPersist.
     */
    private static final String TCMS_SETTING_SP_NAME = "tcms_setting_sp";

    private PersistManager() {
    }

    public static PersistManager getInstance() {
        return instance;
    }

    /**
     * 获取持久化的数据
     *
     * @param def     默认值
     * @param context context
     * @return 获取到的持久化数据，如果获取不到，返回默认值
     */
    public Long getLong(final Context context, final String KEY, long def) {
        // def is boxed as a Long so getObjectFromSP can pass it to SharedPreferences.getLong; null
        // comes back only for a null context, and then def is returned.
        Object obj = getObject(context, LONG_TYPE, KEY, def);
        if (obj == null) {
            return def;
        }
        return (Long) obj;
    }

    public Float getFloat(final Context context, final String KEY, Float def) {
        // A found value replaces def; with a null context def is returned unchanged.
        Object obj = getObject(context, FLOAT_TYPE, KEY, def);
        if (obj != null) {
            def = (Float) obj;
        }
        return def;
    }

    public int getInteger(final Context context, final String KEY, int def) {
        // The int default is boxed to Integer for the lookup; a key stored under another type
        // makes SharedPreferences throw ClassCastException.
        Object obj = getObject(context, INTEGER_TYPE, KEY, def);
        if (obj != null) {
            def = (Integer) obj;
        }
        return def;
    }

    public String getString(final Context context, final String KEY, String def) {
        Object obj = getObject(context, STRING_TYPE, KEY, def);
        if (obj != null) {
            def = (String) obj;
        }
        return def;
    }

    public String getPublicString(final Context context, final String KEY, String def) {
        // Forces the external properties file to be read first whatever the share channel domain
        // is, then falls back to SharedPreferences.
        Object obj = getObject(context, STRING_TYPE, KEY, def, true);
        if (obj != null) {
            def = (String) obj;
        }
        return def;
    }

    // 从Sp文件获取数据
    private Object getObjectFromSP(final Context context, final int TYPE, final String KEY,
                            final Object DEF) {
        // Stays null only when context is null or TYPE is not one of the four codes. Otherwise it
        // holds the stored value or DEF, which may itself be null for strings.
        Object obj = null;

        if (context != null) {
            SharedPreferences mSP = context.getSharedPreferences(
                    TCMS_SETTING_SP_NAME, Context.MODE_PRIVATE);
            if (TYPE == STRING_TYPE) {
                obj = mSP.getString(KEY, (String) DEF);
            } else if (TYPE == INTEGER_TYPE) {
                obj = mSP.getInt(KEY, (Integer) DEF);
            } else if (TYPE == LONG_TYPE) {
                obj = mSP.getLong(KEY, (Long) DEF);
            } else if (TYPE == FLOAT_TYPE) {
                obj = mSP.getFloat(KEY, (Float) DEF);
            }
        }
        return obj;
    }

    // 从系统settings查询
    private Object getObjectFromSetting(final Context context, final int TYPE,
                                final String KEY) {
        Object obj = null;
        try {
            if (TYPE == STRING_TYPE) {
                obj = Settings.System.getString(context.getContentResolver(), KEY);
            } else if (TYPE == INTEGER_TYPE) {
                obj = Settings.System.getInt(context.getContentResolver(), KEY);
            } else if (TYPE == LONG_TYPE) {
                obj = Settings.System.getLong(context.getContentResolver(), KEY);
            } else if (TYPE == FLOAT_TYPE) {
                obj = Settings.System.getFloat(context.getContentResolver(), KEY);
            }
        } catch (Settings.SettingNotFoundException e) {
        }
        return obj;
    }

    // 从外部目录读取，必须有外部存储权限
    private Object getObjectFromExternalStorage(final Context context, final int TYPE,
                                        final String KEY, final Object DEF) {
        // Returns null when the file is missing, unreadable or lacks a parsable value, which makes
        // getObject fall back to SharedPreferences; DEF plays no part here.
        File propertyFile;
        try {
            File sdCardDir = Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            propertyFile = new File(sdCardDir, ".tcms.jpg");
            // Creates the Pictures directory if absent even on this read path; the result of mkdir
            // is not checked.
            sdCardDir.mkdir();
            if (!propertyFile.exists()) {
                return null;
            }

            // The Properties object persists across calls and load adds or overwrites entries
            // without clearing. A key removed from the file therefore stays cached until a failed
            // load resets the cache.
            if (properties == null) {
                properties = new Properties();
            }
        } catch (Throwable ex) {
            return null;
        }

        try {
            FileInputStream fileInputStream = null;
            try {
                fileInputStream = new FileInputStream(propertyFile);
                properties.load(fileInputStream);
                if (SysUtil.isDebug()) {
                    WxLog.v(TAG, "get, list properties.");
                    for (Map.Entry entry : properties.entrySet()) {
                        WxLog.v(TAG, "key:" + entry.getKey() + " value:" + entry.getValue());
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // A failed load drops the cache, so the next call starts from a fresh, empty
                // Properties.
                properties = null;
                return null;
            } finally {
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        return null;
                    }
                }
            }

            // A missing key gives null for strings but makes the numeric parse throw, which the
            // outer catch turns into null. For example, "42" read as INTEGER_TYPE gives 42, while
            // "4x" gives null.
            if (TYPE == STRING_TYPE) {
                return properties.getProperty(KEY);
            } else if (TYPE == INTEGER_TYPE) {
                return Integer.parseInt(properties.getProperty(KEY));
            } else if (TYPE == LONG_TYPE) {
                return Long.parseLong(properties.getProperty(KEY));
            } else if (TYPE == FLOAT_TYPE) {
                return Float.parseFloat(properties.getProperty(KEY));
            }

            return null;
        } catch (Throwable ex) {
            return null;
        }
    }

    private Object getObject(final Context context, final int TYPE, final String KEY,
                     final Object DEF) {
        // External lookup is enabled only when SysUtil.getShareChannelDomain() returns 2.
        return getObject(context, TYPE, KEY, DEF, SysUtil.getShareChannelDomain() == 2);
    }

    private Object getObject(final Context context, final int TYPE, final String KEY,
                     final Object DEF, boolean gotoExternalStorage) {
        Object obj = null;
        // A non-null external value wins; otherwise the SharedPreferences value, or DEF, is
        // returned.
        if (gotoExternalStorage) {
            obj = getObjectFromExternalStorage(context, TYPE, KEY, DEF);
            if (obj != null && gotoExternalStorage) {
                return obj;
            }
        }
        obj = getObjectFromSP(context, TYPE, KEY, DEF);
        return obj;
    }

    public void putLong(final Context context, final String KEY, final long value) {
        putObject(context, KEY, LONG_TYPE, value);
    }

    public void putString(final Context context, final String KEY, final String value) {
        putObject(context, KEY, STRING_TYPE, value);
    }

    public void putPublicString(final Context context, final String KEY, final String value) {
        // Calls the five-argument putObject directly, so this write neither checks nor changes the
        // share channel domain.
        putObject(context, KEY, STRING_TYPE, value, true);
    }

    public void putInt(final Context context, final String KEY, final int value) {
        putObject(context, KEY, INTEGER_TYPE, value);
    }

    public void putFloat(final Context context, final String KEY, final float value) {
        putObject(context, KEY, FLOAT_TYPE, value);
    }

    private void putObject(final Context context, final String KEY, final int TYPE,
                    final Object Value) {
        // Reading the domain, writing and updating the domain all happen under one lock on the
        // singleton, so concurrent puts through this method do not interleave.
        synchronized (this) {
            boolean shouldSwitch = SysUtil.getShareChannelDomain() == 2;
            int result = putObject(context, KEY, TYPE, Value, shouldSwitch);
            // The inner putObject returns only 3 or 0, never 2. Whenever the domain was 2, it is
            // therefore set to 3 after the write, whether or not the commit succeeded.
            if (shouldSwitch && result != 2) {
                SysUtil.setShareChannelDomain(3);
            }
        }
    }

    private int putObject(final Context context, final String KEY, final int TYPE,
                        final Object Value, boolean gotoExternalStorage) {
        // Writes to SharedPreferences alone. It returns 3 when the commit succeeds and 0 when the
        // commit fails or an OutOfMemoryError is thrown; the nested lock on this is reentrant.
        synchronized (this) {
            try {
                if (writeSp(context, KEY, TYPE, Value)) {
                    return 3;
                }
            } catch (OutOfMemoryError e) {
            }
            return 0;
        }
    }

    private boolean writeSp(final Context context, final String KEY, final int TYPE,
                         final Object Value) {
        // commit is synchronous and reports success. A Value whose class does not match TYPE fails
        // with ClassCastException at the cast, and the caller does not catch it.
        SharedPreferences mSP = context.getSharedPreferences(TCMS_SETTING_SP_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = mSP.edit();
        if (TYPE == STRING_TYPE) {
            edit.putString(KEY, (String) Value);
        } else if (TYPE == INTEGER_TYPE) {
            edit.putInt(KEY, (Integer) Value);
        } else if (TYPE == FLOAT_TYPE) {
            edit.putFloat(KEY, (Float) Value);
        } else if (TYPE == LONG_TYPE) {
            edit.putLong(KEY, (Long) Value);
        }
        return edit.commit();
    }

    private boolean writeExternalStorage(final Context context, final String KEY, final int TYPE,
                          final Object Value) {
        File propertyFile;
        try {
            File sdCardDir = Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            propertyFile = new File(sdCardDir, ".tcms.jpg");
            sdCardDir.mkdir();

            if (properties == null) {
                properties = new Properties();
            }
        } catch (Throwable ex) {
            return false;
        }

        try {
            FileInputStream fileInputStream = null;
            try {
                fileInputStream = new FileInputStream(propertyFile);
                properties.load(fileInputStream);
                if (SysUtil.isDebug()) {
                    WxLog.v(TAG, "write, list properties.");
                    for (Map.Entry entry : properties.entrySet()) {
                        WxLog.v(TAG, "key:" + entry.getKey() + " value:" + entry.getValue());
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            if (TYPE == STRING_TYPE) {
                properties.setProperty(KEY, (String) Value);
            } else if (TYPE == INTEGER_TYPE) {
                properties.setProperty(KEY, String.valueOf(Value));
            } else if (TYPE == FLOAT_TYPE) {
                properties.setProperty(KEY, String.valueOf(Value));
            } else if (TYPE == LONG_TYPE) {
                properties.setProperty(KEY, String.valueOf(Value));
            }

            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(propertyFile);

                FileLock lock = fileOutputStream.getChannel().tryLock();
                if (lock != null) {
                    properties.store(fileOutputStream, "");
                    lock.release();
                    return true;
                }
                return false;
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            } finally {
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        return false;
                    }
                }
            }
        } catch (Throwable ex) {
            return false;
        }
    }

    /**
     * 对于android M的系统设置写入权限进行处理
     */
    public static boolean isSettingWritable() {
        // From Android M (API 23) onward the answer depends on Settings.System.canWrite for
        // SysUtil.sApp; older versions always return true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ){
            if (!Settings.System.canWrite(SysUtil.sApp)){
                return false;
            }
        }
        return true;
    }

    public void clearPersist(Context context) {
        // Removes every key from the preference file with a synchronous commit; the external
        // properties file and its cached copy are left untouched.
        context.getSharedPreferences(TCMS_SETTING_SP_NAME, Context.MODE_PRIVATE).edit().clear()
                .commit();
    }
}
