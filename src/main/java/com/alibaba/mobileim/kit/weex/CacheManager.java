/*
 * Keeps a process-wide registry of named caches and a persisted record of which caches exist. The
 * record (CacheRecorder) is loaded lazily from PersistentStore; it lists ungrouped keys directly
 * and lists grouped keys inside a per-group system cache that initGroup creates. createIfNotExist
 * builds, saves and records a cache, and loadCache returns it from a soft-reference map or reloads
 * it from storage. getLocalDir gives each cache a disk folder. Grouped caches need initGroup for
 * their group first, and changes to the record are persisted only by commit.
 */
package com.alibaba.mobileim.kit.weex;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.mobileim.channel.IMChannel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Cache Manager,依赖于 Persistent Store
 */
public class CacheManager {
    private static final String TAG = CacheManager.class.getSimpleName();

    public static final int TYPE_CACHE_LRU = 0;
    public static final int TYPE_CACHE_FIFO = 1;
    public static final int TYPE_CACHE_QUICK = 2;

    private static class SingletonHolder {
        private static CacheManager instance = new CacheManager();
    }

    public static CacheManager getInstance() {
        return SingletonHolder.instance;
    }

    private CacheManager(){
        mCacheMap = new HashMap<>();
        mRecorder = null;
    }

    /**
     * Builds the unique storage keys; see CacheStrategy.calcImplKey.
     */
    @NonNull
    private CacheStrategy mStrategy = new CacheStrategy();

    /**
     * 常驻内存的Cache Map, Map<key[#group], Cache>
     */
    @NonNull
    private Map<String, SoftReference<Cache>> mCacheMap;

    /**
     * 用于宏观记录Cache
     */
    @NonNull
    private CacheRecorder mRecorder = null;

    /**
     * Reads the record from storage but does not assign mRecorder, which is left to callers. No
     * stored data, or any read or deserialization failure, yields an empty record, so the result
     * is never null.
     */
    @NonNull
    public CacheRecorder load(){
        CacheRecorder recorder = null;

        synchronized (this){
            PersistentStore store = PersistentStore.getInstance(IMChannel.getApplication());
            byte[] data = store.load("msgcenter_sys", "msgcenter_cache_manager");
            if(data != null){
                ByteArrayInputStream in = new ByteArrayInputStream(data);
                try {
                    ObjectInputStream oin = new ObjectInputStream(in);
                    recorder = (CacheRecorder) oin.readObject();
                } catch (OptionalDataException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (StreamCorruptedException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if(recorder == null) {
                recorder = new CacheRecorder();
            }
        }

        return recorder;
    }

    /**
     * Loads the record first if it was never loaded, so a manager that has not been used still
     * saves the stored record. Serialization and store failures are swallowed and leave the saved
     * copy as it was.
     */
    public void commit(){
        synchronized (this){
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            boolean success = true;


            if(mRecorder == null){
                mRecorder = load();
            }

            synchronized (this){
                try {
                    ObjectOutputStream oos = new ObjectOutputStream(out);
                    oos.writeObject(mRecorder);
                } catch (Exception e) {
                    success = false;
                }
            }

            try {
                if(success){
                    success = PersistentStore.getInstance(IMChannel.getApplication()).store("msgcenter_sys","msgcenter_cache_manager",out.toByteArray());
                }
            } catch (Exception e) {
            }
        }
    }

    @Nullable
    public Cache loadCache(@NonNull String key){
        return loadCache(key, null);
    }

    /**
     * 从软引用中取出Cache, 没有的话直接触发 Cache.load
     */
    @Nullable
    public Cache loadCache(@NonNull String key, String group){
        Cache ans = null;
        String uniqueKey = mStrategy.calcImplKey(key, group);
        if(mRecorder == null){
            mRecorder = load();
        }

        synchronized (this){
            // Returns null unless isExisted reports the key as recorded. A soft reference already
            // cleared by the garbage collector gives null here and falls through to reading the
            // stored copy, which is then held again.
            if(isExisted(key, group)){
                if(mCacheMap.containsKey(uniqueKey)){
                    ans = mCacheMap.get(uniqueKey).get();
                }

                if(ans == null){
                    ans = Cache.load(mStrategy.calcImplKey(key, group));
                    if(ans != null){
                        mCacheMap.put(uniqueKey, new SoftReference<>(ans));
                    }else{
                        // When a recorded cache has no readable stored copy, the whole record is
                        // replaced by an empty one and saved, so every simple and grouped key is
                        // forgotten.
                        mRecorder = new CacheRecorder();
                        commit();
                    }
                }

            }
        }



        return ans;
    }



    public synchronized void initGroup(@NonNull String group, int type, int maxCount){
        initGroup(group, type, maxCount, -1);
    }

    /**
     * Creates the group's system cache only once, keyed as group[#]system, then saves and records
     * it. Later calls for the same group do nothing, even with a different type or size.
     */
    public synchronized void initGroup(@NonNull String group, int type, int maxCount, long timeLimit){

        if(mRecorder == null){
            mRecorder = load();
        }

        if(!mRecorder.groupSupport.containsKey(group)){
            Cache systemCache = create(mStrategy.calcImplSystemKey(group, "system"), type, maxCount, timeLimit);
            systemCache.commit();
            mCacheMap.put(systemCache.getUniqueId(), new SoftReference<Cache>(systemCache));
            mRecorder.groupSupport.put(group, systemCache);
        }
    }

    public void createIfNotExist(@NonNull String key, int type, int maxCount){
        createIfNotExist(key, null, type, maxCount);
    }


    public void createIfNotExist(String key, String group, int type, int maxCount){
        createIfNotExist(key, group, type, maxCount, -1);
    }

    /**
     * Does nothing when isExisted already reports the key. A grouped key is recorded in its
     * group's system cache only if initGroup ran for that group; otherwise the cache is still
     * built and saved but stays unrecorded, so isExisted and loadCache treat it as absent. If the
     * system cache is a FIFOCache, going over its size evicts the oldest member, and that member's
     * onClear empties its cache.
     */
    public synchronized void createIfNotExist(@NonNull String key, String group, int type, int maxCount, long timeLimit){

        if(mRecorder == null){
            mRecorder = load();
        }

        if(!isExisted(key, group)){
            Cache cache = create(key, group, type, maxCount, timeLimit);
            cache.commit();
            mCacheMap.put(cache.getUniqueId(), new SoftReference<Cache>(cache));

            CacheObject obj = new CacheObject();
            obj.group = group;
            obj.key = key;

            if(group != null){
                if(mRecorder.groupSupport.containsKey(group)){
                    Cache<String, CacheObject> add = mRecorder.groupSupport.get(group);
                    if(add != null){
                        add.put(key, obj);
                    }
                }
            }else{
                mRecorder.simpleSupport.put(key, obj);
            }
        }
    }

    /**
     * For a group, true only when the group is registered and its system cache holds the key; with
     * no group, true when simpleSupport contains the key.
     */
    public boolean isExisted(@NonNull String key, String group){
        boolean ans = true;
        synchronized (this){
            if(mRecorder == null){
                mRecorder = load();
            }

            if(group != null){
                if(mRecorder.groupSupport.containsKey(group)){
                    Cache<String, CacheObject> set = mRecorder.groupSupport.get(group);
                    if(set == null || set.get(key) == null){
                        ans = false;
                    }
                }else {
                    ans = false;
                }
            }else{
                ans = mRecorder.simpleSupport.containsKey(key);
            }
        }

        return ans;
    }

    /***
     * Cache的创建集中在此，便于统一管理，需要缓存的类型请在此添加
     */
    @NonNull
    private Cache create(@NonNull String key, String group, int type, int maxCount, long timeLimit){
        return create(mStrategy.calcImplKey(key, group), type, maxCount, timeLimit);
    }

    /***
     * Cache的创建集中在此，便于统一管理，需要缓存的类型请在此添加
     */
    @NonNull
    private Cache create(@NonNull String calcedKey, int type, int maxCount, long timeLimit){

        // Only the LRU type receives the time limit; FIFO and quick caches ignore it, and an
        // unknown type falls back to QuickCache.
        if(type == TYPE_CACHE_LRU){
            return new LRUCache(calcedKey, maxCount, timeLimit);
        }else if(type == TYPE_CACHE_FIFO){
            return new FIFOCache(calcedKey, maxCount);
        }else if(type == TYPE_CACHE_QUICK){
            return new QuickCache(calcedKey);
        }
        return new QuickCache(calcedKey);
    }

    @NonNull
    public String getLocalDir(@NonNull String key){
        return getLocalDir(key, null);
    }

    @NonNull
    public String getLocalDir(@NonNull String key, String group){

        // 统一Dir 基目录，方便清理
        String baseDir = CacheConfig.DISK_BASE;
        String path;
        // 公用目录
        if(group == null){
            // Folders sit under CacheConfig.DISK_BASE, in "common" for ungrouped keys or in a
            // folder named after the group. Below that comes a folder named by the first six
            // characters of the key's MD5 string, so keys sharing those characters share a folder.
            path = baseDir +
                        File.separator + "common"+
                        File.separator + MD5Util.getInstance().getMD5String(key).substring(0, 6);
        }else {
            path = baseDir +
                    File.separator + group +
                    File.separator + MD5Util.getInstance().getMD5String(key).substring(0, 6);
        }


        // The folder is created when missing, so callers can write into the returned path straight
        // away.
        File dir = new File(path);
        if(!dir.exists()){
            dir.mkdirs();
        }

        return path;
    }

    @NonNull
    public String calcUniqueKey(@NonNull String key){
        return calcUniqueKey(key, null);
    }

    @NonNull
    public String calcUniqueKey(@NonNull String key, String group){
        return mStrategy.calcImplKey(key, group);
    }

    /**
     * 调用此函数需要注意，该函数仅仅反馈 Local 部分
     */
    public synchronized void removeGroup(@Nullable String group){
        if(mRecorder == null){
            mRecorder = load();
        }

        // Clearing the group's system cache runs onClear on each member record if that cache calls
        // onClear on cleared values, as FIFOCache does. Each member cache is then emptied and
        // saved and its folder deleted; the group itself stays registered.
        if(mRecorder.groupSupport.containsKey(group)){
            Cache<String, CacheObject> set = mRecorder.groupSupport.get(group);
            if(set != null){
                set.clear();
            }
        }
    }

    /**
     * The persisted record. groupSupport maps each group name to its system cache, whose entries
     * map member keys to CacheObject; simpleSupport maps each ungrouped key to its CacheObject. It
     * is serialized whole, system caches included.
     */
    private static class CacheRecorder implements Serializable{
        private static final long serialVersionUID = 7230629563435315240L;
        public static int version = 1;
        public String ext;
        public int id = 0;

        @NonNull
        public Map<String, Cache<String, CacheObject>> groupSupport = new HashMap<>();
        @NonNull
        public Map<String, CacheObject> simpleSupport = new HashMap<>();

        public CacheRecorder() {
        }
    }

    /**
     * A member record that, when evicted or cleared, empties and saves the cache it names and
     * deletes that cache's disk folder.
     */
    private static class CacheObject implements Clearable {
        private static final long serialVersionUID = 3154595520262366867L;
        public String group;
        public String key;

        @Override
        public void onClear() {
            if(key != null){
                CacheManager mgr = CacheManager.getInstance();
                // Nothing is cleared when loadCache finds no cache for this key.
                Cache c = mgr.loadCache(key, group);
                if(c != null){
                    c.clear();
                    c.commit();

                    final String dirName = mgr.getLocalDir(key, group);
                    File dir = new File(dirName);
                    // File.delete removes only an empty folder, so a folder that still holds files
                    // stays in place.
                    if(dir.exists()){
                        dir.delete();
                    }
                }

            }
        }
    }
}
