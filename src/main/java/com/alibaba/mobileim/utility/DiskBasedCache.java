/*
 * Keeps byte payloads as files under one root directory, each file named by the MD5 value of its
 * key, and tracks the known files in an in-memory header map along with a running total of their
 * sizes. getInstance creates one shared instance lazily, choosing the directory and size limit
 * from the external storage state. put writes the raw bytes and records a header. get looks the
 * hashed key up in the map and then reads the file. On a miss, get treats the key as a local path,
 * tries the shared storage path, or tries the q30/q90 sibling image name. initialize lists
 * existing files into the map so that get can find them by hash, and the map and total are changed
 * only while the instance lock is held.
 */
package com.alibaba.mobileim.utility;

import android.os.Environment;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.wxlib.config.StorageConstant;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class DiskBasedCache
  implements Cache
{

  /**
   * Serves as the root directory when external storage is mounted, and get also reads http keys
   * from this same path.
   */
  public static final String VOLLEY_CACHE_PATH = StorageConstant.getFilePath();
  private static DiskBasedCache mDiskBasedCache;
  /**
   * writeHeader writes this byte first, and readHeader throws an IOException when the byte it
   * reads back differs.
   */
  private static final int CACHE_VERSION = 2;
  private static final float HYSTERESIS_FACTOR = 0.9F;
  private static final String TAG = "DiskBasedCache";
  private static final int DEFAULT_DISK_USAGE_BYTES = 5242880;
  private static final String DEFAULT_CACHE_DIR = "volley";
  /**
   * The third constructor argument true makes this map access-ordered, so each lookup moves the
   * entry to the end and iteration runs from least to most recently used; keys are the MD5 file
   * names, not the raw cache keys.
   */
  private final Map<String, CacheHeader> mEntries = new LinkedHashMap(16, 0.75F, true);
  /**
   * Sum of CacheHeader.size over mEntries, kept by putEntry and removeEntry; headers created by
   * initialize add nothing because their size is left at 0.
   */
  private long mTotalSize = 0L;
  private final File mRootDirectory;
  private final int mMaxCacheSizeInBytes;

  /**
   * If external storage reports "mounted", the instance uses VOLLEY_CACHE_PATH with a
   * 524288000-byte (500 MiB) limit; otherwise it uses a "volley" folder in the app cache directory
   * with 10485760 bytes (10 MiB).
   */
  public static DiskBasedCache getInstance()
  {
    if (mDiskBasedCache == null) {
      File cachePath;
      int cacheSize;
      if (Environment.getExternalStorageState().equals("mounted")) {
        cachePath = new File(VOLLEY_CACHE_PATH);
        cacheSize = 524288000;
      }
      else {
        cachePath = new File(IMChannel.getApplication().getCacheDir(), DEFAULT_CACHE_DIR);
        cacheSize = 10485760;
      }
      mDiskBasedCache = new DiskBasedCache(cachePath, cacheSize);
    }
    return mDiskBasedCache;
  }

  public DiskBasedCache(File rootDirectory)
  {
    // 5242880 bytes is 5 MiB, the same value as DEFAULT_DISK_USAGE_BYTES.
    this(rootDirectory, 5242880);
  }

  private DiskBasedCache(File rootDirectory, int maxCacheSizeInBytes)
  {
    this.mRootDirectory = rootDirectory;
    this.mMaxCacheSizeInBytes = maxCacheSizeInBytes;
  }

  /**
   * A missing directory is created and the method returns with an empty map. Otherwise each
   * existing file name becomes a header key with never-expiring ttl values, and no file contents
   * are read.
   */
  public synchronized void initialize()
  {
    long startTime = System.currentTimeMillis();

    if (!this.mRootDirectory.exists()) {
      if (!this.mRootDirectory.mkdirs())
        WxLog.e("Unable to create cache dir %s", this.mRootDirectory.getAbsolutePath());
      return;
    }

    File[] files = this.mRootDirectory.listFiles();
    // listFiles returns null when the path is not a directory or cannot be read.
    if (files == null) {
      return;
    }

    for (File file : files) {
      CacheHeader entry = new CacheHeader();
      entry.key = file.getName();
      entry.ttl = Long.MAX_VALUE;
      entry.softTtl = Long.MAX_VALUE;

      putEntry(entry.key, entry);
    }
    WxLog.d("test1", "cache init completed:" + (System.currentTimeMillis() - startTime));
  }

  /**
   * Every successful path sets both ttl values to Long.MAX_VALUE, so callers never see an expired
   * entry. Any Throwable, including one from hashing a null key, ends in a null return.
   */
  public synchronized Cache.Entry get(String key)
  {
    Cache.Entry entry = null;
    try {
      // The map is keyed by file name, so the raw key has to be hashed before the lookup.
      CacheHeader entryInfo = this.mEntries.get(WXUtil.getMD5Value(key));

      if (entryInfo == null) {
        CountingInputStream cis = null;
        // A key that does not start with "http" is read as a file system path directly, not from
        // the root directory.
        if (!TextUtils.isEmpty(key) && !key.startsWith("http")) {
          // the key is a local file path
          File file = new File(key);
          if (!file.exists()) {
            WxLog.d("DiskBasedCache", "disk cache not hit");
            return null;
          }
          try
          {
            cis = new CountingInputStream(new FileInputStream(file));
            // Nothing has been read yet, so bytesRead is 0 and the requested length is the whole
            // file.
            byte[] data = streamToBytes(cis, (int)(file.length() - cis.bytesRead));
            entry = new Cache.Entry();
            entry.ttl = Long.MAX_VALUE;
            entry.softTtl = Long.MAX_VALUE;
            entry.data = data;
          }
          catch (IOException e) {
            WxLog.d("DiskBasedCache", "disk cache not hit");
            entry = null;
          }
          catch (OutOfMemoryError e) {
            WxLog.d("DiskBasedCache", "get: " + e);
            entry = null;
          }
          finally {
            if (cis != null)
              try {
                cis.close();
              }
              catch (IOException ioe) {
                // ignored
              }
          }
          // entry is null here if reading failed with IOException or OutOfMemoryError.
          return entry;
        }
        else if ((!TextUtils.isEmpty(key)) && (key.startsWith("http"))) {
          try
          {
            // http keys are looked up under the shared storage path by their MD5 name, whatever
            // this instance's root directory is.
            File file = new File(StorageConstant.getFilePath(),
              WXUtil.getMD5Value(key));
            File file1 = new File(StorageConstant.getFilePath(),
              WXUtil.getMD5Value(key));
            if (file.exists()) {
              cis = new CountingInputStream(new FileInputStream(file));
              entry = new Cache.Entry();
              byte[] data = streamToBytes(cis, (int)(file.length() - cis.bytesRead));
              entry.data = data;
              entry.ttl = Long.MAX_VALUE;
              entry.softTtl = Long.MAX_VALUE;
            }
            else if (file1.exists()) {
              cis = new CountingInputStream(new FileInputStream(file1));
              entry = new Cache.Entry();
              byte[] data = streamToBytes(cis, (int)(file1.length() - cis.bytesRead));
              entry.data = data;
              entry.ttl = Long.MAX_VALUE;
              entry.softTtl = Long.MAX_VALUE;
            }
            else if (key.endsWith("q30.jpg")) {
              // fall back to the other image quality
              file = getFileForKey(key.replace("q30.jpg", "q90.jpg"));

              // This sibling lookup goes through getFileForKey, so it searches mRootDirectory
              // rather than the shared storage path used above.
              if (file.exists()) {
                cis = new CountingInputStream(new FileInputStream(file));
                entry = new Cache.Entry();
                byte[] data = streamToBytes(cis, (int)(file.length() - cis.bytesRead));
                entry.data = data;
                entry.ttl = Long.MAX_VALUE;
                entry.softTtl = Long.MAX_VALUE;
              }
            }
            else if (key.endsWith("q90.jpg")) {
              file = getFileForKey(key.replace("q90.jpg", "q30.jpg"));

              if (file.exists()) {
                cis = new CountingInputStream(new FileInputStream(file));
                entry = new Cache.Entry();
                byte[] data = streamToBytes(cis, (int)(file.length() - cis.bytesRead));
                entry.data = data;
                entry.ttl = Long.MAX_VALUE;
                entry.softTtl = Long.MAX_VALUE;
              }
            }
            else {
              WxLog.d("DiskBasedCache", "disk cache not hit");
            }
          }
          catch (IOException e)
          {
            WxLog.d("DiskBasedCache", "disk cache not hit");
            entry = null;
          }
          finally {
            if (cis != null)
              try {
                cis.close();
              }
              catch (IOException e) {
                WxLog.d("DiskBasedCache", "disk cache not hit");
                entry = null;
              }
          }
          // Still null if no candidate file existed or if reading or closing failed.
          return entry;
        }
        else {
          WxLog.d("DiskBasedCache", "disk cache not hit");
        }
        return null;
      }

      // This is the map-hit path: the header's metadata is combined with the file bytes.
      if (!TextUtils.isEmpty(key))
      {
        File file;
        if (!URLUtil.isNetworkUrl(key)) {
          file = new File(key);
          if (!file.exists())
            file = getFileForKey(key);
        } else {
          file = getFileForKey(key);
        }

        CountingInputStream cis = null;
        try {
          // For example, if "a_q30.jpg" has no file, the hashed file for "a_q90.jpg" is read
          // instead, and the reverse holds for q90.
          if ((key.endsWith("q30.jpg")) && (!file.exists()))
            file = getFileForKey(key.replace("q30.jpg", "q90.jpg"));
          else if ((key.endsWith("q90.jpg")) && (!file.exists())) {
            file = getFileForKey(key.replace("q90.jpg", "q30.jpg"));
          }
          cis = new CountingInputStream(new FileInputStream(file));
          // The etag, server date and response headers come from the stored header. The ttl values
          // are then overridden to never expire.
          entry = entryInfo.toCacheEntry(streamToBytes(cis,
            (int)(file.length() - cis.bytesRead)));
          entry.ttl = Long.MAX_VALUE;
          entry.softTtl = Long.MAX_VALUE;
        } catch (IOException e) {
          WxLog.d("%s: %s", file.getAbsolutePath(), e.toString());
          // A file that cannot be read is deleted and its header dropped, so the next get misses
          // in the map instead of failing again.
          remove(key);
          WxLog.d("DiskBasedCache", "disk cache not hit");
        }
        finally {
          if (cis != null)
            try {
              cis.close();
            }
            catch (IOException ioe) {
              WxLog.d("DiskBasedCache", "disk cache not hit");
              entry = null;
            }
        }
      }
      else
      {
        entry = null;
      }

      return entry;
    }
    catch (Throwable tr) {
      tr.printStackTrace();
    }
    return null;
  }

  /**
   * Only entry.data is written, with no serialized header. The header keeps size equal to the data
   * length and is stored under the hashed key. Because the CacheHeader constructor reads
   * data.length, entry.data must be non-null.
   */
  public void put(String key, Cache.Entry entry)
  {
    synchronized (this) {
      File file = getFileForKey(key);
      try {
        FileOutputStream fos = new FileOutputStream(file);
        CacheHeader e = new CacheHeader(key, entry);
        fos.write(entry.data);
        fos.close();
        putEntry(WXUtil.getMD5Value(key), e);
        return;
      }
      catch (IOException e) {
        WxLog.w("DiskBasedCache", "put", e);
        // Deleting the partly written file stops a later get from reading truncated bytes.
        boolean deleted = file.delete();
        if (!deleted)
          WxLog.d("Could not clean up file %s", file.getAbsolutePath());
        else
          WxLog.d("DiskBasedCache", key + " file deleted");
      }
    }
  }

  /**
   * Copies the bytes stored for oldKey to newKey and then deletes the old file. Nothing happens if
   * oldKey has no readable data. get, put and remove each take the lock separately.
   */
  public void updatEntry(String newKey, String oldKey)
  {
    Cache.Entry entry = get(oldKey);
    if ((entry != null) && (entry.data != null)) {
      WxLog.d("DiskBasedCache", "updatEntry:" + newKey + " " + oldKey);
      put(newKey, entry);
      remove(oldKey);
    }
  }

  /**
   * Runs get and put in one synchronized block; both are synchronized on the same instance, so the
   * lock is re-entered.
   */
  public void invalidate(String key, boolean fullExpire)
  {
    synchronized (this) {
      Cache.Entry entry = get(key);
      if (entry != null) {
        entry.softTtl = 0L;
        if (fullExpire) {
          entry.ttl = 0L;
        }
        put(key, entry);
      }
    }
  }

  /**
   * The file is always taken from the root directory by hash, so a key that is a local path never
   * deletes the file at that path itself. The header is dropped even if the delete fails.
   */
  public void remove(String key)
  {
    synchronized (this) {
      boolean deleted = getFileForKey(key).delete();
      removeEntry(key);

      if (!deleted)
        WxLog.d("Could not delete cache entry for key=%s, filename=%s", key,
          getFilenameForKey(key));
    }
  }

  public void clear()
  {
    synchronized (this) {
      // Only direct children are deleted; File.delete fails on a non-empty subdirectory.
      File[] files = this.mRootDirectory.listFiles();
      if (files != null) {
        for (File file : files) {
          file.delete();
        }
      }
      this.mEntries.clear();
      this.mTotalSize = 0L;
      WxLog.d("volley", "Cache cleared.");
    }
  }

  /**
   * The same key always gives the same name, which is what lets put, get and remove find the same
   * file.
   */
  private String getFilenameForKey(String key)
  {
    return WXUtil.getMD5Value(key);
  }

  public File getFileForKey(String key) {
    return new File(this.mRootDirectory, getFilenameForKey(key));
  }

  /**
   * The caller passes an already hashed key. For a replacement, the total changes by the
   * difference: old size 100 and new size 150 add 50.
   */
  private void putEntry(String key, CacheHeader entry)
  {
    if (!this.mEntries.containsKey(key))
    {
      this.mTotalSize += entry.size;
    } else {
      CacheHeader oldEntry = this.mEntries.get(key);
      this.mTotalSize += entry.size - oldEntry.size;
    }
    this.mEntries.put(key, entry);
  }

  /**
   * Unlike putEntry, this method hashes the raw key itself, so callers pass the original key.
   */
  private void removeEntry(String key) {
    key = WXUtil.getMD5Value(key);
    CacheHeader entry = this.mEntries.get(key);
    if (entry != null) {
      this.mTotalSize -= entry.size;
      this.mEntries.remove(key);
    }
  }

  /**
   * Loops because read may return fewer bytes than asked. For length 1000, reads of 400 and then
   * 600 fill the array. End of stream before length bytes raises IOException.
   */
  private static byte[] streamToBytes(InputStream cis, int length) throws IOException {
    byte[] bytes = new byte[length];
    int count = 0;
    int read;
    // io.read may read with byte size less than given
    while ((count < length) && ((read = cis.read(bytes, count, length - count)) != -1)) {
      count += read;
    }
    if (count != length) {
      throw new IOException("Expected " + length + " bytes, read " + count
        + " bytes");
    }
    return bytes;
  }

  /**
   * Counts bytes consumed through both read overloads. Each stream here is wrapped right before
   * its length is computed, so the count is 0 at that point.
   */
  private static class CountingInputStream extends FilterInputStream {
    private int bytesRead = 0;

    private CountingInputStream(InputStream in) {
      super(in);
    }

    public int read() throws IOException
    {
      int result = super.read();
      if (result != -1) {
        this.bytesRead += 1;
      }
      return result;
    }

    public int read(byte[] buffer, int offset, int count) throws IOException
    {
      int result = super.read(buffer, offset, count);
      if (result != -1) {
        this.bytesRead += result;
      }
      return result;
    }
  }

  /**
   * Metadata for one cached entry. size drives mTotalSize, and the other fields are copied to and
   * from Cache.Entry.
   */
  private static class CacheHeader
  {
    public long size;
    public String key;
    public String etag;
    public long serverDate;
    public long ttl;
    public long softTtl;
    public Map<String, String> responseHeaders;

    public CacheHeader()
    {
    }

    public CacheHeader(String key, Cache.Entry entry)
    {
      this.key = key;
      this.size = entry.data.length;
      this.etag = entry.etag;
      this.serverDate = entry.serverDate;
      this.ttl = entry.ttl;
      this.softTtl = entry.softTtl;
      this.responseHeaders = entry.responseHeaders;
    }

    /**
     * Fields must be read in exactly the order writeHeader writes them: version byte, key, etag,
     * server date, ttl, soft ttl, then the header map. An empty etag is turned back into null.
     */
    public static CacheHeader readHeader(InputStream is) throws IOException {
      CacheHeader entry = new CacheHeader();
      ObjectInputStream ois = new ObjectInputStream(is);
      int version = ois.readByte();
      if (version != CACHE_VERSION) {
        throw new IOException();
      }
      entry.key = ois.readUTF();

      entry.etag = ois.readUTF();
      if (entry.etag.equals(""))
        entry.etag = null;
      entry.serverDate = ois.readLong();
      entry.ttl = ois.readLong();
      entry.softTtl = ois.readLong();
      entry.responseHeaders = DiskBasedCache.readStringStringMap(ois);
      return entry;
    }

    public Cache.Entry toCacheEntry(byte[] data)
    {
      Cache.Entry e = new Cache.Entry();
      e.data = data;
      e.etag = this.etag;
      e.serverDate = this.serverDate;
      e.ttl = this.ttl;
      e.softTtl = this.softTtl;
      e.responseHeaders = this.responseHeaders;
      return e;
    }

    /**
     * Returns false instead of throwing when serialization fails. A null etag is written as an
     * empty string, which readHeader maps back to null.
     */
    public boolean writeHeader(OutputStream os) {
      try {
        ObjectOutputStream oos = new ObjectOutputStream(os);
        oos.writeByte(CACHE_VERSION);
        oos.writeUTF(this.key);
        oos.writeUTF(this.etag == null ? "" : this.etag);
        oos.writeLong(this.serverDate);
        oos.writeLong(this.ttl);
        oos.writeLong(this.softTtl);
        DiskBasedCache.writeStringStringMap(this.responseHeaders, oos);
        oos.flush();
        return true;
      } catch (IOException e) {
        WxLog.d("%s", e.toString());
        return false;
      }
    }
  }

  /**
   * Writes an int count followed by UTF key/value pairs. A null map is written as count 0, so
   * reading it back gives an empty map rather than null.
   */
  private static void writeStringStringMap(Map<String, String> map, ObjectOutputStream oos)
    throws IOException
  {
    if (map != null) {
      oos.writeInt(map.size());
      for (Map.Entry entry : map.entrySet()) {
        oos.writeUTF((String)entry.getKey());
        oos.writeUTF((String)entry.getValue());
      }
    } else {
      oos.writeInt(0);
    }
  }

  private static Map<String, String> readStringStringMap(ObjectInputStream ois)
    throws IOException
  {
    int size = ois.readInt();
    // A zero count returns the shared immutable empty map. Otherwise a HashMap is presized to the
    // count.
    Map result = size == 0 ? Collections.emptyMap() : new HashMap(size);

    for (int i = 0; i < size; i++) {
      // Interning makes repeated header names and values across entries share one String instance.
      String key = ois.readUTF().intern();
      String value = ois.readUTF().intern();
      result.put(key, value);
    }
    return result;
  }
}
