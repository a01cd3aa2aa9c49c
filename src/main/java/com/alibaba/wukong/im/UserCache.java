package com.alibaba.wukong.im;

import android.util.LruCache;

import com.alibaba.wukong.analytics.TraceLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Database-backed user store with a memory cache of at most 256 users keyed by openId; every path
 * that writes the cache takes the write lock.
 */
public class UserCache {
    private ReadWriteLock lock = new ReentrantReadWriteLock();
    private UserDao dao = new UserDao();
    private LruCache<Long, UserImpl> lruCache = new LruCache<Long, UserImpl>(256);

    /**
     * Merge user to local database and memory cache
     */
    public boolean mergeUser(UserImpl user) {
        // An openId of 0 never reaches the database, cache or listeners.
        if (user == null || user.mOpenId == 0) {
            return false;
        }

        try {
            // Listeners are told while the write lock is still held. ReentrantReadWriteLock lets
            // the same thread take the read lock, so a listener may call getUser from inside the
            // callback.
            lock.writeLock().lock();

            // save user
            long ret = dao.saveUser(user);
            // The save result is only logged; the user is cached and announced either way, and the
            // method returns true.
            TraceLogger.i("[User] [Cache] merge user %d ret=%d", user.mOpenId, ret);

            // save into memory cache
            lruCache.put(user.mOpenId, user);

            //fire changed event
            UserNotifier.notifyUserAdded(user);
        } finally {
            lock.writeLock().unlock();
        }

        return true;
    }

    /**
     * Merge users to local database and memory cache
     */
    public int mergeUsers(List<UserImpl> users) {
        // Returns the number of rows the dao reports saved, or 0 for null or empty input.
        int ret = 0;
        if (users == null || users.isEmpty()) {
            return ret;
        }

        try {
            lock.writeLock().lock();

            // save users
            ret = dao.saveUsers(users);
            TraceLogger.i("[User] [Cache] bulkMerge users size=%d ret=%d", users.size(), ret);

            // Null entries are kept out of the cache and out of the added event.
            ArrayList<User> addedUsers = new ArrayList<User>();

            // add into memory cache
            for (UserImpl user : users) {
                if (user == null) {
                    // skip null user
                    continue;
                }

                lruCache.put(user.mOpenId, user);
                addedUsers.add(user);
            }

            UserNotifier.notifyUsersAdded(addedUsers);
        } finally {
            lock.writeLock().unlock();
        }

        return ret;
    }

    public void clear() {
        try {
            lock.writeLock().lock();
            if (lruCache != null) {
                lruCache.evictAll();
            }
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Get User from local database or memory cache
     */
    public UserImpl getUser(long openId) {
        // Ids of 0 or below return null without taking the lock.
        if (openId <= 0) {
            return null;
        }

        try {
            // Lookups share the read lock and run alongside each other, but wait for merges,
            // updates and clear.
            lock.readLock().lock();
            return loadUser(openId);
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Update users to local database and memory cache
     */
    public int updateUsers(List<UserImpl> users) {
        int ret = 0;
        if (users == null || users.isEmpty()) {
            return ret;
        }

        try {
            lock.writeLock().lock();

            // update users in database
            List<UserImpl> lst = dao.updateUsers(users);
            // -1 when the dao returns null; otherwise the count of rows it really updated.
            ret = (lst == null) ? -1 : lst.size();
            TraceLogger.i("[User] [Cache] bulkUpdate users size=%d ret=%d", users.size(), ret);

            // Only users whose row existed and changed are cached and announced as changed. Users
            // not yet stored are neither inserted nor cached here.
            if (lst != null) {
                ArrayList<User> cclst = new ArrayList<User>();
                // put updated users into memory cache
                for (UserImpl user : lst) {
                    if (user == null) {
                        // skip null user
                        continue;
                    }

                    lruCache.put(user.getOpenId(), user);
                    cclst.add(user);
                }

                UserNotifier.notifyChanged(cclst);
            }
        } finally {
            lock.writeLock().unlock();
        }

        return ret;
    }

    /**
     * Enumerate user list from local database and memory cache
     */
    public List<UserImpl> listUsers(List<Long> openIds) {
        // Null or empty input gives null, not an empty list.
        if (openIds == null || openIds.isEmpty()) {
            return null;
        }

        List<UserImpl> ret;

        try {
            // The write lock is needed because cache misses are filled from the database below.
            lock.writeLock().lock();

            // first query from memory cache
            ret = new ArrayList<UserImpl>();
            List<Long> dbOpenIds = new ArrayList<Long>();

            for (Long openId : openIds) {
                if (openId == null) {
                    // skip null id
                    continue;
                }

                UserImpl user = lruCache.get(openId);
                if (user == null) {
                    // not found in cache, continue
                    dbOpenIds.add(openId);
                } else {
                    // Cache hits come first, then database rows, so the result order is not the
                    // input order. Ids found in neither are left out.
                    ret.add(user);
                }
            }

            // then query from database
            List<UserImpl> dbLst = dao.queryUsersByIds(dbOpenIds);
            if (dbLst != null && !dbLst.isEmpty()) {
                ret.addAll(dbLst);
                // save into memory cache
                for (UserImpl user : dbLst) {
                    lruCache.put(user.mOpenId, user);
                }
            }
        } finally {
            lock.writeLock().unlock();
        }

        return ret;
    }

    /**
     * Callers must hold one of the locks.
     */
    private UserImpl loadUser(long openId) {
        if (openId <= 0) {
            TraceLogger.e("[User] [Cache] get user from local, openId invalid " + openId);
            return null;
        }

        UserImpl ret = lruCache.get(openId);

        if (ret == null) {
            ret = dao.queryUser(openId);
            if (ret == null) {
                TraceLogger.w("[User] [Cache] memory cache & db is out of sync");
            } else {
                // not in memory cache, but load successful from db, save into memory cache
                lruCache.put(openId, ret);
            }
        }

        return ret;
    }

}
