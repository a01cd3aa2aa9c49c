/*
 * Persists byte arrays as files under one root directory, putting each key's file in a group
 * subdirectory and naming it by the uppercase MD5 hex of the key. A lazily built singleton fixes
 * the root path from the first Context it receives. store and load then serialize access per file
 * path by locking a monitor object kept in a shared map and created on first use. isExist and
 * delete touch the file without that monitor, while deleteDir and deleteAll remove whole groups or
 * everything under the root.
 */
package com.alibaba.mobileim.kit.weex;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

/**
 * File-backed byte store under a root directory, one subdirectory per group. store, load, isExist
 * and delete name files by the MD5 hex of the key.
 */
public class PersistentStore {
    private static Context mContext;
    private static String mPath = "";
    private static final String ROOT_DIR = "persistent_store";
    private static final String DEFAULT_GROUP = "default_store";
    private static final String TAG = "PersistentStore";

    /**
     * Maps a full file path to the monitor that store and load lock on; this class only adds
     * entries and never removes them.
     */
    private static volatile Map<String, ReadAndWriteMarket> mLocks;

    private PersistentStore() {
    }

    /**
     * init the store with a context for getting the root path
     */
    private static void init(Context context) {
        if (context != null) {
            mContext = context.getApplicationContext();
            // Prefers the app-specific external files directory and falls back to internal storage
            // when that is unavailable. The path is only computed here; no directory is created.
            if (mContext.getExternalFilesDir(null) != null) {
                mPath = mContext.getExternalFilesDir(null).getAbsolutePath()
                        + File.separator + ROOT_DIR;

            } else {
                mPath = mContext.getFilesDir().getAbsolutePath()
                        + File.separator + ROOT_DIR;
            }
            mLocks = new ConcurrentHashMap<>();
        }
    }

    /**
     * get the singleton instance of the store
     */
    public static PersistentStore getInstance(Context context) {
        // Double-checked locking means only the first call's context sets the root path and later
        // contexts are ignored. A null context makes init do nothing.
        if (mSelf == null) {
            synchronized (PersistentStore.class) {
                if (mSelf == null) {
                    init(context);
                    mSelf = new PersistentStore();
                }
            }
        }
        return mSelf;
    }

    /**
     * volatile so the unlocked read in getInstance sees a fully constructed instance.
     */
    private static volatile PersistentStore mSelf = null;


    public boolean isExist(String key) {
        return isExist(null, key);
    }

    /**
     * detect a file with group name and key
     */
    public boolean isExist(String group, String key) {
        if (key == null || key.length() == 0) {
            return false;
        }
        // Hashing maps any key string to a fixed 32-character file name.
        key = MD5(key);
        String path;
        // Both a null and an empty group select DEFAULT_GROUP here and in store.
        if (group == null || group.length() == 0) {
            path = mPath + File.separator + DEFAULT_GROUP + File.separator + key;
        } else {
            path = mPath + File.separator + group + File.separator + key;
        }
        return FileAccesser.hasFile(path);
    }

    public boolean store(String key, byte[] content) {
        return store(null, key, content);
    }

    /**
     * store a byte content into file
     */
    public boolean store(String group, String key, byte[] content) {
        boolean ret;
        if (key == null || key.length() == 0) {
            return false;
        }
        key = MD5(key);
        String path;
        if (group == null || group.length() == 0) {
            path = mPath + File.separator + DEFAULT_GROUP + File.separator + key;
        } else {
            path = mPath + File.separator + group + File.separator + key;
        }
        // The lookup is repeated inside the lock on this, so two threads racing on a new path
        // install a single monitor and then both lock the same object.
        if(mLocks.get(path) == null){
            synchronized (this){
                if(mLocks.get(path) == null){
                    mLocks.put(path, new ReadAndWriteMarket());
                }
            }
        }
        synchronized (mLocks.get(path)) {
            ByteBuffer contentBuffer;

            try {
                // Catching OutOfMemoryError turns an allocation failure into a false return
                // instead of an error.
                contentBuffer = ByteBuffer.wrap(content);
            } catch (OutOfMemoryError e) {
                return false;
            }

            try {
                ret = FileAccesser.write(path, contentBuffer);
            } catch (NotEnoughSpace e1) {
                Log.e(TAG, e1.getMessage() + " to store " + key);
                ret = false;
            }
        }
        return ret;
    }

    public byte[] load(String key) {
        return load(null, key);
    }

    /**
     * load a byte content from file with group and key
     */
    public byte[] load(String group, String key) {
        byte[] ret;
        if (key == null || key.length() == 0) {
            return null;
        }

        key = MD5(key);
        String path;
        // In load and delete only a null group selects DEFAULT_GROUP; an empty string is joined
        // into the path as it is.
        if (group == null) {
            path = mPath + File.separator + DEFAULT_GROUP + File.separator + key;
        } else {
            path = mPath + File.separator + group + File.separator + key;
        }
        if(mLocks.get(path) == null){
            synchronized (this){
                if(mLocks.get(path) == null){
                    mLocks.put(path, new ReadAndWriteMarket());
                }
            }
        }
        // Locking the same per-path monitor as store keeps a read from overlapping a write made
        // through this class.
        synchronized (mLocks.get(path)) {
            ret = FileAccesser.read(path);
        }
        return ret;
    }

    public boolean delete(String key) {
        return delete(null, key);
    }

    /**
     * delete a file with group name and key
     */
    public boolean delete(String group, String key) {
        if (key == null || key.length() == 0) {
            return false;
        }
        key = MD5(key);
        String path;
        if (group == null) {
            path = mPath + File.separator + DEFAULT_GROUP + File.separator + key;
        } else {
            path = mPath + File.separator + group + File.separator + key;
        }

        // Deletes the file without taking the per-path monitor.
        return FileAccesser.delete(path);
    }

    public boolean deleteDir() {
        return deleteDir(null);
    }

    /**
     * delete a dir with group name
     */
    public boolean deleteDir(String group) {
        boolean ret = false;
        String path;
        if (group == null) {
            path = mPath + File.separator + DEFAULT_GROUP;
        } else {
            path = mPath + File.separator + group;
        }
        File dir = new File(path);
        if (dir.exists()) {
            String[] list = dir.list();
            boolean flag = true;
            // Because && short-circuits, the first failed delete stops any further deletions. The
            // directory itself is removed only if every file in it was deleted.
            for (String name : list) {
                String filepath = path + File.separator + name;
                flag = flag && FileAccesser.delete(filepath);
            }
            if(flag){
                ret = dir.delete();
            }
        }
        return ret;
    }

    /**
     * delete all the file in store and all the group dir
     *
     */
    public boolean deleteAll() {
        boolean ret = false;
        File root = new File(mPath);
        // Returns false when the root does not exist. Otherwise subdirectories are removed through
        // deleteDir with their name used as the group, plain files are deleted directly, and the
        // same && stops at the first failure.
        if (root.exists()) {
            String[] fileList = root.list();
            ret = true;
            for (String file : fileList) {
                File current = new File(mPath + File.separator + file);
                if (current.isDirectory()) {
                    ret = ret && deleteDir(file);
                } else {
                    ret = ret && FileAccesser.delete(current.getAbsolutePath());
                }
            }

        }
        return ret;
    }

    /**
     * Hashes the key's bytes in the platform default charset and returns 32 uppercase hex
     * characters, or null if the runtime has no MD5.
     */
    public static String MD5(String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest
                    .getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();
            return byteArrayToHex(messageDigest);
        } catch (NoSuchAlgorithmException e) {
        }
        return null;
    }

    public static String byteArrayToHex(byte[] a){
        char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

        char[] resultCharArray = new char[a.length * 2];
        int index = 0;
        for (byte b : a) {
            // The byte is sign-extended to int before the shift, so the mask keeps only the high
            // nibble. Byte 0xAB becomes 0xFFFFFFAB, shifts to 0x0FFFFFFA and masks to 0xA, giving
            // 'A'; then b & 0xf gives 'B'.
            resultCharArray[index++] = hexDigits[b >>> 4 & 0xf];
            resultCharArray[index++] = hexDigits[b & 0xf];
        }

        return new String(resultCharArray);
    }

    /**
     * Instances serve as the per-path monitors held in mLocks.
     */
    class ReadAndWriteMarket{
        volatile int write;
        volatile int read;
    }
}
