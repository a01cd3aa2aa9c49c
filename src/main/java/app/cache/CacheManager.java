/*
 * Runs a three-tier disk cache built from DiskCache stores, all held in static fields: a FIFO
 * traveler tier, an LRU inhabitant tier and an optional permanent tier. Every public operation
 * first calls ensureInitialized. On its first success, that method sizes the tiers from the
 * external storage or app cache partition and opens them. Reads search permanent, then inhabitant,
 * then traveler, and copy inhabitant entries with enough hits into permanent. Writes and removals
 * choose tiers by the TYPE_FIFO or TYPE_LRU argument. The setters, supportMultiProcess and
 * setStatistics take effect only before the first successful initialization or after close.
 */
package app.cache;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

/**
 * 多级缓存
 */
public class CacheManager {

    private final static String TAG = "Cache";
    /**
     * Set only once both the inhabitant and traveler caches have opened; close clears it, so the
     * next operation reopens them with the current settings.
     */
    private static boolean initialized = false;
    /**
     * 先入先出
     */
    public static final int TYPE_FIFO = 0x01;
    /**
     * 最近最少使用
     */
    public static final int TYPE_LRU = 0x02;

    /**
     * Null until the first successful initialization. After ensureInitialized returns true, the
     * inhabitant and traveler caches are dereferenced without checks, whereas permanentCache may
     * stay null and is checked at every use.
     */
    private static DiskCache inhabitantCache; //居民
    private static DiskCache travelerCache; //游客
    private static DiskCache permanentCache; //永久的

    /**
     * Caller's listener; it receives read and write timings through statsForwarder and one hit or
     * miss per read call.
     */
    private static CacheStatsListener statsListener;
    private static StatisticsForwarder statsForwarder;
    /**
     * Scale the share of partition space given to the cache; a value of 0 turns off the
     * external-storage branch or the app-cache branch respectively.
     */
    private static float sdcardFactor = 1;
    private static float appCacheFactor = 1;
    private static String cacheDirName;
    private static Context appContext;

    /**
     * Integer division makes these 204 and 512, so the budget is about 1/204 of the external
     * partition or 1/512 of the app cache partition before the factors apply.
     */
    private static final int SDCARD_DIVISOR = 1024 / 5;
    private static final int APP_CACHE_DIVISOR = 1024 / 2;
    /**
     * Hit count at which read copies an inhabitant entry into the permanent cache.
     */
    private static final int MIN_PROMOTE_COUNT = 20;
    /**
     * Lower bounds in bytes: 5 MiB for the app cache directory and 20 MiB for external storage.
     */
    private static final int MIN_APP_CACHE_SIZE = 5 * 1024 * 1024;
    private static final int MIN_SDCARD_CACHE_SIZE = 20 * 1024 * 1024;
    private static final String DEFAULT_CACHE_DIR = "chocolate";

    private static final String TRAVELER_FILE_NAME = "chocolate4traveler.cache";
    /**
     * The three ratios sum to 1 and split the computed total among the tiers.
     */
    private static final float TRAVELER_RATIO = .2F; //20%
    private static final String INHABITANT_FILE_NAME = "chocolate4inhabitan.cache";
    private static final float INHABITANT_RATIO = .6F;//60%
    private static final String PERMANENT_FILE_NAME = "chocolate4permanent.cache";
    private static final float PERMANENT_RATIO = .2F; //20%


    /**
     * 获取进程名
     */
    private static String findProcessName(Context context) {
        // Matches this process id against the running app processes; if nothing matches it returns
        // null, and the cache directory is then not split per process.
        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) context.getSystemService(
                Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
            if (info.pid == pid) {
                return info.processName;
            }
        }
        return null;
    }

    /**
     * 初始化
     *
     * @return 是否初始化成功
     */
    private synchronized static boolean ensureInitialized() {

        // Once initialized, later setter calls have no effect until close clears the flag.
        if (initialized) {
            return true;
        }

        // A local copy shadows the field, so the default name is never written back into it.
        String cacheDirName = CacheManager.cacheDirName;
        if (cacheDirName == null) {
            cacheDirName = DEFAULT_CACHE_DIR;
        }

        if (statsForwarder == null) {
            statsForwarder = new StatisticsForwarder();
        }

        long total;
        long blockSize;
        long travelerSize;
        long inhabitantSize;
        long permanentSize;
        String path;
        String sdcardState = Environment.getExternalStorageState();
        StatFs stat;
        // External storage wins when it is mounted and sdcardFactor is nonzero; otherwise the app
        // cache directory is used, which needs appContext from supportMultiProcess.
        if (null != sdcardState && sdcardState.equals(Environment.MEDIA_MOUNTED)
                && sdcardFactor != 0) { //检测sdcard
            path = Environment.getExternalStorageDirectory().getAbsolutePath();
            stat = new StatFs(path);
            // The long getters exist from API 18; older versions fall back to the int getters.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                blockSize = stat.getBlockSizeLong();
                total = stat.getBlockCountLong();
            } else {
                blockSize = stat.getBlockSize();
                total = stat.getBlockCount();
            }
            // Partition bytes times the factor, divided by 204. For example, 4096-byte blocks
            // times 8,388,608 blocks is 34,359,738,368 bytes, which gives about 168,430,090 with
            // factor 1, split into about 33.7M traveler, 101M inhabitant and 33.7M permanent
            // bytes. Any result under 20 MiB is raised to 20 MiB.
            total = (long) (blockSize * total * sdcardFactor / SDCARD_DIVISOR);
            if (total < MIN_SDCARD_CACHE_SIZE) {
                total = MIN_SDCARD_CACHE_SIZE;
            }
            travelerSize = (long) (total * TRAVELER_RATIO);
            inhabitantSize = (long) (total * INHABITANT_RATIO);
            permanentSize = (long) (total * PERMANENT_RATIO);
            Log.i(TAG, "sdcard dir; traveler size：" + travelerSize + " inhabitant size: " + inhabitantSize + " permanent size: " + permanentSize);
        } else if (appContext != null && appCacheFactor != 0
                && appContext.getCacheDir() != null) { //检测app目录
            path = appContext.getCacheDir().getAbsolutePath();
            stat = new StatFs(path);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                blockSize = stat.getBlockSizeLong();
                total = stat.getBlockCountLong();
            } else {
                blockSize = stat.getBlockSize();
                total = stat.getBlockCount();
            }
            // Same calculation with a divisor of 512 and a 5 MiB floor.
            total = (long) (blockSize * total * appCacheFactor / APP_CACHE_DIVISOR);
            if (total < MIN_APP_CACHE_SIZE) {
                total = MIN_APP_CACHE_SIZE;
            }
            travelerSize = (long) (total * TRAVELER_RATIO);
            inhabitantSize = (long) (total * INHABITANT_RATIO);
            permanentSize = (long) (total * PERMANENT_RATIO);
            Log.i(TAG, "app cache dir;traveler size：" + travelerSize + " inhabitant size: " + inhabitantSize + " permanent size: " + permanentSize);
        } else { //没有就退出
            // Nothing is opened and initialized stays false, so every later operation retries the
            // whole setup.
            return initialized;
        }

        // Files land in the storage path, then cacheDirName, then the process name when an app
        // context was set and the name was found, so each process keeps separate files.
        File dir = new File(path, cacheDirName);
        if (appContext != null) {
            String processName = findProcessName(appContext);
            if (processName != null) {
                dir = new File(dir, processName);
            }
        }

        File travelerFile = new File(dir, TRAVELER_FILE_NAME);
        File inhabitantFile = new File(dir, INHABITANT_FILE_NAME);
        File permanentFile = new File(dir, PERMANENT_FILE_NAME);

        //初始化
        inhabitantCache = DiskCache.open(inhabitantFile.getAbsolutePath(), (int) Math.min(inhabitantSize, Integer.MAX_VALUE), false);
        // Sizes are capped at Integer.MAX_VALUE because open takes an int; a null result from any
        // of the three calls is tolerated below.
        travelerCache = DiskCache.open(travelerFile.getAbsolutePath(), (int) Math.min(travelerSize, Integer.MAX_VALUE), false);
        permanentCache = DiskCache.open(permanentFile.getAbsolutePath(), (int) Math.min(permanentSize, Integer.MAX_VALUE), false);
        //设置存储方式
        if (travelerCache != null) {
            // Traveler is the FIFO tier; all three tiers report timings through the same
            // forwarder.
            travelerCache.set2FIFO(true);
            travelerCache.setStatistics(statsForwarder);
        }
        if (inhabitantCache != null) {
            inhabitantCache.setStatistics(statsForwarder);
        }
        if (permanentCache != null) {
            permanentCache.setStatistics(statsForwarder);
        }

        //居民和游客缓存都成功才OK
        if (inhabitantCache != null && travelerCache != null) {
            // The permanent cache is optional, so its failure to open does not block
            // initialization.
            initialized = true;
        }

        return initialized;
    }

    /**
     * 清除所有缓存
     *
     * @return 成功与否
     */
    public static boolean clear() {
        if (!ensureInitialized()) {
            return false;
        }
        boolean ret = true;
        // The && chain short-circuits: a false from the permanent cache skips clearing traveler
        // and inhabitant, and a false from traveler skips inhabitant.
        ret = ret
                && (permanentCache == null || permanentCache.clear())
                && travelerCache.clear()
                && inhabitantCache.clear();
        return ret;
    }

    /**
     * 关闭缓存系统
     */
    public static synchronized void close() {
        initialized = false;
        if (permanentCache != null) {
            permanentCache.close();
        }
        if (travelerCache != null) {
            travelerCache.close();
        }
        if (inhabitantCache != null) {
            inhabitantCache.close();
        }
    }

    /**
     * 查看缓存大小
     *
     * @return 大小
     */
    public static long getCacheSize() {
        if (!ensureInitialized()) {
            return 0;
        }
        long size = 0L;
        // The permanent tier counts only when it opened; the other two are present whenever
        // initialization succeeded.
        if (permanentCache != null) {
            size += permanentCache.getCacheSize();
        }
        size += travelerCache.getCacheSize();
        size += inhabitantCache.getCacheSize();
        return size;
    }

    /**
     * 获取对应的缓存类型
     * @param key 键
     * @return 缓存id
     */
    public static int[] hasCategorys(String key) {
        if (!ensureInitialized()) {
            return null;
        }
        int[] r1 = travelerCache.hasCategorys(key); //查看FIFO cache中是否有对应的缓存类型
        int[] r2 = inhabitantCache.hasCategorys(key); //查看LRU cache中是否有对应的缓存类型
        int[] r3 = permanentCache != null ? permanentCache.hasCategorys(key) : null;
        // Results are joined in the order traveler, inhabitant, permanent, and duplicates are
        // kept. Traveler [1], inhabitant null and permanent [0, 1] give [1, 0, 1]; the result is
        // null when every part is null or empty.
        int length = 0;
        if (r1 != null) {
            length += r1.length;
        }
        if (r2 != null) {
            length += r2.length;
        }
        if (r3 != null) {
            length += r3.length;
        }
        if (length == 0) {
            return null;
        }
        int[] ret = new int[length];
        int index = 0;
        if (r1 != null) {
            System.arraycopy(r1, 0, ret, index, r1.length);
            index += r1.length;
        }
        if (r2 != null) {
            System.arraycopy(r2, 0, ret, index, r2.length);
            index += r2.length;
        }
        if (r3 != null) {
            System.arraycopy(r3, 0, ret, index, r3.length);
            index += r3.length;
        }
        return ret;
    }

    /**
     * 读取缓存
     *
     * @param key 键
     * @return 缓存信息
     */
    public static DiskCache.CacheEntry read(String key) {
        // Category 0 is the default in every overload that takes no category.
        return read(key, 0);
    }

    /**
     * 读取缓存
     *
     * @param key  键
     * @param category 类别
     * @return 缓存信息
     */
    public static DiskCache.CacheEntry read(String key, int category) {
        if (!ensureInitialized()) {
            return null;
        }
        // Null or empty keys return before the try, so no hit or miss is reported for them.
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        DiskCache.CacheEntry entry = null;
        try {
            entry = permanentCache != null ? permanentCache.read(key, category) : null;
            if (entry != null) {
                return entry;
            }//永久缓存中存在

            entry = inhabitantCache.read(key, category);
            if (null != entry) {
                // An entry with at least 20 hits is copied into the permanent cache and also stays
                // in the inhabitant cache. Later LRU writes for it then go to permanent, and LRU
                // removals clear both copies.
                if (entry.hitCount >= MIN_PROMOTE_COUNT && permanentCache != null) {
                    permanentCache.write(key, category, entry.data, entry.info);
                }
                return entry;
            } //居民

            entry = travelerCache.read(key, category);
            return entry; //游客
        } finally {
            // Runs on every exit from the try, including a thrown read, so exactly one hit or miss
            // is reported per lookup.
            if (statsListener != null) {
                if (entry != null) {
                    statsListener.hitProportion(true);
                } else {
                    statsListener.hitProportion(false);
                }
            }
        }
    }

    /**
     * 移除缓存
     *
     * @param key  键
     * @param category 类别
     * @param cacheType 缓存类型{@link #TYPE_FIFO} {@link #TYPE_LRU}
     * @return 成功与否
     */
    public static boolean remove(String key, int category, int cacheType) {
        if (!ensureInitialized()) {
            return false;
        }
        boolean ok;
        // Any cacheType other than TYPE_FIFO is handled as LRU.
        if (cacheType == TYPE_FIFO) {
            ok = travelerCache.remove(key, category);
        } else {
            ok = permanentCache != null ? permanentCache.remove(key, category) : false;
            // The inhabitant removal runs even if the permanent removal succeeds. The result is
            // true if either cache removed the entry.
            ok = inhabitantCache.remove(key, category) || ok;
        }
        return ok;
    }

    /**
     * 移除缓存
     *
     * @param key 键
     * @param cacheType 缓存类型{@link #TYPE_FIFO} {@link #TYPE_LRU}
     * @return 成功与否
     */
    public static boolean remove(String key, int cacheType) {
        return remove(key, 0, cacheType);
    }

    /**
     * 写入缓存
     *
     * @param key  键
     * @param data 数据
     * @param info 属性信息
     * @return 成功与否
     */
    public static boolean write(String key, byte[] data, byte[] info, int cacheType) {
        return write(key, 0, data, info, cacheType);
    }

    /**
     * 写入缓存
     *
     * @param key 键
     * @param data 数据
     * @return 成功与否
     */
    public static boolean write(String key, byte[] data, int cacheType) {
        return write(key, 0, data, null, cacheType);
    }

    /**
     * 写入缓存
     *
     * @param key      键
     * @param category 类别
     * @param data     数据
     * @param info     属性信息
     * @param cacheType  缓存类型{@link #TYPE_FIFO} {@link #TYPE_LRU}
     * @return 成功与否
     */
    public static boolean write(String key, int category, byte[] data,
                                byte[] info, int cacheType) {
        if (!ensureInitialized()) {
            return false;
        }
        boolean ok;
        if (cacheType == TYPE_FIFO) {
            ok = travelerCache.write(key, category, data, info);
        } else {
            // An LRU write updates the permanent copy when one exists, so a promoted entry keeps
            // the new data there; otherwise the write goes to the inhabitant cache.
            boolean has = permanentCache != null ? permanentCache.hasCache(key, category) : false;
            if (has) {
                ok = permanentCache.write(key, category, data, info);
            } else {
                ok = inhabitantCache.write(key, category, data, info);
            }
        }
        return ok;
    }

    /**
     * Read only inside ensureInitialized, so this must be called before the first cache operation.
     */
    public static void setAppCacheFactor(float factor) {
        CacheManager.appCacheFactor = factor;
    }

    /**
     * Subdirectory under the storage path; null falls back to DEFAULT_CACHE_DIR.
     */
    public static void setCacheDir(String dirName) {
        CacheManager.cacheDirName = dirName;
    }

    public static void setSdcardFactor(float factor) {
        CacheManager.sdcardFactor = factor;
    }

    /**
     * 设置缓存性能监测
     */
    public synchronized static void setStatistics(CacheStatsListener listener) {
        // Ignored once initialized; the listener can be set only before initialization or after
        // close.
        if (!initialized) {
            CacheManager.statsListener = listener;
        }
    }

    /**
     * Supplies the context that enables both the app cache fallback and the per-process
     * subdirectory.
     */
    public static void supportMultiProcess(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * 数据监听
     */
    static class StatisticsForwarder implements CacheStatsListener {

        /**
         * Any hit report arriving here is dropped; read reports one hit or miss per lookup
         * instead.
         */
        @Override
        public void hitProportion(boolean arg) {

        }

        @Override
        public void writePerformace(long time, long size) {
            // statsListener is read at call time, so timings are forwarded only while a caller
            // listener is set.
            if (statsListener != null) {
                statsListener.writePerformace(time, size);
            }
        }

        @Override
        public void readPerformace(long time) {
            if (statsListener != null) {
                statsListener.readPerformace(time);
            }
        }
    }
}
