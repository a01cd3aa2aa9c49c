/*
 * Base for named, size-bounded caches that save and restore themselves as whole serialized objects
 * through PersistentStore in the "msgcenter" area. Subclasses supply put, get and clear; commit
 * writes the current object under its unique key and the static load reads it back.
 */
package com.alibaba.mobileim.kit.weex;

import androidx.annotation.NonNull;

import com.alibaba.mobileim.channel.IMChannel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public abstract class Cache<K, V> implements Serializable{

	private static final String TAG = Cache.class.getSimpleName();
	protected String mKeyImpl;
	protected int mMaxCount = 32;
	/**
	 * A negative limit means entries never expire; see isTimeInvalid.
	 */
	protected long mTimeLimit = -1;

	public Cache(@NonNull String key, int maxCount){
		this(key, maxCount, -1);
	}
	public Cache(String key, int maxCount, long limit){
		mKeyImpl = key;
		// A maxCount of zero or less keeps the default of 32.
		mMaxCount = maxCount <= 0 ? mMaxCount : maxCount;
		mTimeLimit = limit;
	}
	
	public abstract void put(K k, V v);

	public abstract V get(K k);

	public V getIgnoreState(@NonNull K k){ return get(k);}

	public abstract void clear();

	public String getUniqueId(){
		return mKeyImpl;
	}

	public int getMaxSize(){
		return mMaxCount;
	}

	public long getTimeLimit(){return mTimeLimit;}

	/**
	 * Returns null when nothing is stored under the key or when the stored bytes cannot be
	 * deserialized into a Cache.
	 */
	public static Cache load(String key){
		PersistentStore store = PersistentStore.getInstance(IMChannel.getApplication());
		byte[] buf = store.load("msgcenter", key);
		ByteArrayInputStream input = null;
		Cache t = null;
		if(buf != null){
			input = new ByteArrayInputStream(buf);
			try {
				ObjectInputStream oin = new ObjectInputStream(input);
				t = (Cache) oin.readObject();
			} catch (ClassNotFoundException | IOException e) {
				// unreadable data is treated as no cache
				t = null;
			}
		}
		return t;

	}

	public final void commit(){
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		boolean success = true;
		// Serializing while holding this object's lock keeps subclass operations that also lock on
		// this, such as FIFOCache.put, from changing the contents mid-write. If any held value
		// cannot be serialized, writeObject throws and nothing is stored, so the previously saved
		// copy stays.
		synchronized (this){
			try {
				ObjectOutputStream oos = new ObjectOutputStream(output);
				oos.writeObject(this);
			} catch (IOException e) {
				success = false;
			} catch (IllegalArgumentException ex){
				success = false;
			}
		}

		if(success){
			PersistentStore.getInstance(IMChannel.getApplication()).store("msgcenter", mKeyImpl, output.toByteArray());
		}
	}

	/**
	 * With a limit of 60000 ms, a timestamp 61000 ms old gives 61000 >= 60000 and so counts as
	 * expired; a negative limit never expires, and a limit of 0 expires everything.
	 */
	public boolean isTimeInvalid(long objTimeStamp){
		return mTimeLimit >= 0 && (System.currentTimeMillis() - objTimeStamp) >= mTimeLimit;
	}

	public interface TimeTrackable extends Serializable{
		long created();
	}



	/**
	 * Runs onClear on a Clearable value and reports whether it did, so eviction code can release
	 * whatever an entry held.
	 */
	public static boolean ifClearable(Object removed){
		boolean result = false;
		if(removed instanceof Clearable){
			((Clearable)removed).onClear();
			result = true;
		}
		return result;
	}
}
