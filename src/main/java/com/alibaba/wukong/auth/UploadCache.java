/*
 * Process-wide singleton over the artifact cache fetched as "CACHE", storing two string entries
 * per upload key: the result under the key itself and a resume breakpoint under "breakpoint:" plus
 * the key. Each cache method fetches the cache again, ignores an empty key (and for writes an
 * empty value), and turns any Throwable into a log line with a null or false result.
 * computeFileDigest separately builds an MD5 hex string from sampled file content, the file's path
 * hash and an optional salt.
 */
package com.alibaba.wukong.auth;

import android.text.TextUtils;

import com.alibaba.doraemon.Doraemon;
import com.alibaba.doraemon.cache.Cache;
import com.alibaba.doraemon.cache.CacheEntity;
import com.alibaba.wukong.analytics.TraceLogger;
import com.alibaba.wukong.utils.Utils;
import com.selrovel.protocol.util.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * 缓存上传的结果和断点
 */
public class UploadCache {

	/**
	 * The holder creates the instance on the first getInstance call, and class loading makes that
	 * creation thread-safe.
	 */
	static class InstanceHolder {
		private static UploadCache instance = new UploadCache();
	}
	
	public static UploadCache getInstance() {
		return InstanceHolder.instance;
	}
	
	private UploadCache() {
		
	}
	
	/**
	 * Returns null for a missing, unreadable or empty file and when reading throws an IOException.
	 */
	public String computeFileDigest(File file, String salt) {
		if (file == null || !file.canRead()) {
			return null;
		}
		
		String md5 = null;
		
		long fileSize = file.length();
		if (fileSize <= 0) {
			return null;
		}
		
		FileInputStream fis = null;
		
		try {
			byte[] data;
			// Sample size is 3072 bytes, so files up to 9216 bytes are hashed whole.
			int len = 3 * 1024;
			
			// 大文件只取头、中、尾三段参与摘要
			if (fileSize > 3 * len) {
				data = new byte[3 * len];
				
				fis = new FileInputStream(file);
				long n = 0;
				
				long curPos = fis.read(data, 0, len);
				n += curPos;
				
				// The skip counts are measured from the bytes already consumed in n, and Math.max
				// keeps them from going negative.
				curPos = fis.skip(Math.max(0, fileSize / 2 - len / 2 - n));
				n += curPos;
				
				curPos = fis.read(data, len , len);
				n += curPos;
				
				curPos = fis.skip(Math.max(0, fileSize - len - n));
				n += curPos;
				
				curPos = fis.read(data, len * 2, len);
			} else {
				int size = (int) fileSize;
				data = new byte[size];
				fis = new FileInputStream(file);
				fis.read(data, 0, size);
			}
			
			StringBuilder pre = new StringBuilder();
			// The prefix mixes in the absolute path's hashCode and the salt, so the same content
			// at another path or with another salt hashes differently.
			pre.append("localmatch:").append(file.getAbsolutePath().hashCode()).append("_");
			if (!TextUtils.isEmpty(salt)) {
				pre.append(salt);
			}

            // Sampled bytes become a String in the platform charset and are re-encoded as UTF-8
            // before hashing.
            md5 = Utils.digestToHex(pre.append(new String(data)).toString().getBytes("utf-8"), "MD5");
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return md5;
	}

	public void saveLocalCache(final String key, final String value) {
		if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
			return;
		}
		
		try {
			Cache cache = (Cache) Doraemon.getArtifact("CACHE");
			// Result values are written in the platform default charset, matching the plain new
			// String in getLocalCache, while breakpoints use UTF-8 both ways.
			cache.write(key, value.getBytes(), null);
		} catch (Throwable t) {
			TraceLogger.e("[Upload] saveLocalCache error: " + t.getMessage());
		}
	}
	
	public void saveBreakpoint(final String key, final String value) {
		if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
			return;
		}
		
		try {
			Cache cache = (Cache) Doraemon.getArtifact("CACHE");
			try {
				// Breakpoints share the cache with results, kept apart only by this prefix, which
				// getBreakpoint and removeBreakpoint repeat.
				cache.write("breakpoint:" + key, value.getBytes("utf-8"), null);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} catch (Throwable t) {
			TraceLogger.e("[Upload] saveBreakpoint error: " + t.getMessage());
		}
	}
	
	public String getLocalCache(final String key) {
		if (TextUtils.isEmpty(key)) {
			return null;
		}
		
		try {
			Cache cache = (Cache) Doraemon.getArtifact("CACHE");
			CacheEntity entity = cache.read(key);
			if (entity != null) {
				InputStream inputStream = entity.getCacheData();
				if (inputStream != null) {
					try {
						byte[] ret = IOUtils.toByteArray(inputStream);
						// An empty entry reads as null, just like a missing one.
						if (ret != null && ret.length > 0) {
							return new String(ret);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Throwable t) {
			TraceLogger.e("[Upload] getLocalCache error: " + t.getMessage());
		}
		
		return null;
	}
	
	public void removeLocalCache(final String key) {
		if (TextUtils.isEmpty(key)) {
			return;
		}
		
		try {
			Cache cache = (Cache) Doraemon.getArtifact("CACHE");
			cache.remove(key);
		} catch (Throwable t) {
			TraceLogger.e("[Upload] removeLocalCache error: " + t.getMessage());
		}
	}
	
	public String getBreakpoint(final String key) {
		if (TextUtils.isEmpty(key)) {
			return null;
		}
		
		try {
			Cache cache = (Cache) Doraemon.getArtifact("CACHE");
			CacheEntity entity = cache.read("breakpoint:" + key);
			if (entity != null) {
				InputStream inputStream = entity.getCacheData();
				if (inputStream != null) {
					try {
						byte[] ret = IOUtils.toByteArray(inputStream);
						if (ret != null && ret.length > 0) {
							try {
								return new String(ret, "utf-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Throwable t) {
			TraceLogger.e("[Upload] getBreakpoint error: " + t.getMessage());
		}
		
		return null;
	}

	public boolean removeBreakpoint(final String key) {
		if (TextUtils.isEmpty(key)) {
			return false;
		}
		
		try {
			Cache cache = (Cache) Doraemon.getArtifact("CACHE");
			// Returns the cache's own removal result; false also covers an empty key and any
			// error.
			return cache.remove("breakpoint:" + key);
		} catch (Throwable t) {
			TraceLogger.e("[Upload] removeBreakpoint error: " + t.getMessage());
			return false;
		}
	}

}
