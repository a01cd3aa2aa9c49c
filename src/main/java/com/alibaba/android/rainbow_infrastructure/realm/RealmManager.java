/*
 * Lazily created singleton that sets up the Realm database and hands out Realm instances. init
 * must run first: it initialises Realm with the application context and registers a named
 * configuration as the default, which getRealm and deleteAllData then open. getRealm recovers from
 * schema or configuration errors by deleting the database file and reopening it, so stored data
 * can be lost, and it returns null when recovery fails. The hex helpers convert bytes to and from
 * lowercase hex text.
 */
package com.alibaba.android.rainbow_infrastructure.realm;

import android.content.Context;

import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.PreferenceUtils;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.exceptions.RealmMigrationNeededException;

import java.security.SecureRandom;

public class RealmManager {
    private static RealmManager instance;
    private String TAG = "RealmUtils";
    private final String fileName = "rainbow.realm";
    /**
     * Stays 0 and no migration is configured, so a changed model raises
     * RealmMigrationNeededException, which getRealm handles by deleting the file.
     */
    private final int schemaVersion = 0;
    /**
     * Null until init runs; getRealm's delete-and-retry path uses it.
     */
    private RealmConfiguration realmConfiguration;

    private RealmManager() {

    }

    /**
     * Creates 64 random bytes, saves them as 128 hex characters under the "realm_key" preference
     * and returns the raw bytes.
     */
    private byte[] generateKey() {
        byte[] key = new byte[64];
        new SecureRandom().nextBytes(key);
        String hexKey = bytesToHex(key);
        PreferenceUtils.getInstance().putString("realm_key", hexKey);
        LogUtils.i(TAG, "createKey");
        return key;
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuilder buf = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking with 0xff makes the byte unsigned, so -1 becomes "ff" rather than a
            // sign-extended value.
            buf.append(String.format("%02x", new Integer(b & 0xff)));
        }
        return buf.toString();
    }

    public static synchronized RealmManager getInstance() {
        if (instance == null) {
            instance = new RealmManager();
        }
        return instance;
    }

    /**
     * Reverse of bytesToHex: each pair of hex digits becomes one byte, e.g. "0aff" gives {10,
     * -1}. Null or blank gives an empty array, an odd last character is dropped, and a non-hex
     * pair throws NumberFormatException.
     */
    public static byte[] toBytes(String s) {
        if (s == null || s.trim().equals("")) {
            return new byte[0];
        } else {
            byte[] bytes = new byte[s.length() / 2];
            for (int i = 0; i < s.length() / 2; i++) {
                bytes[i] = (byte) Integer.parseInt(s.substring(i * 2, i * 2 + 2), 16);
            }
            return bytes;
        }
    }

    /**
     * Empties every table of the default Realm in one transaction; returns true on success and
     * false if anything throws.
     */
    public boolean deleteAllData() {
        try {
            Realm realm = Realm.getDefaultInstance();
            realm.beginTransaction();
            if (realm != null) {
                realm.deleteAll();
            }
            realm.commitTransaction();
            realm.close();
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Returns an open instance that the caller must close, or null when both the first open and
     * the delete-and-retry fail.
     */
    public Realm getRealm() {
        try {
            try {
                return Realm.getDefaultInstance();
            } catch (RealmMigrationNeededException migrationNeededException) {
                LogUtils.e(TAG, "getRealm RealmMigrationNeededException "
                        + migrationNeededException.toString()
                        + ", " + Thread.currentThread());
                try {
                    // Deleting the file discards all stored data, so the current schema can be
                    // created from scratch.
                    Realm.deleteRealm(realmConfiguration);
                    // 重新初始化
                    return Realm.getDefaultInstance();
                } catch (Throwable e) {
                    LogUtils.e(TAG, "RealmMigrationNeededException " + e.toString());
                    return null;
                }
            } catch (IllegalArgumentException e) {
                LogUtils.e(TAG, "getRealm IllegalArgumentException "
                        + e.toString());
                try {
                    Realm.deleteRealm(realmConfiguration);
                    // 重新初始化
                    return Realm.getInstance(realmConfiguration);
                } catch (IllegalArgumentException e1) {
                    e1.printStackTrace();
                    LogUtils.e(TAG, "retry getRealm IllegalArgumentException "
                            + e1.toString());
                    return null;
                } catch (Exception e1) {
                    LogUtils.e(TAG, "retry getRealm exception "
                            + e1.toString());
                    return null;
                }
            }
        } catch (Throwable e) {
            return null;
        }
    }

    public RealmConfiguration getRealmConfiguration() {
        return realmConfiguration;
    }

    public void init(Context context) {
        Realm.init(context.getApplicationContext());
        realmConfiguration = new RealmConfiguration.Builder()
                .name(fileName)
                .schemaVersion(schemaVersion)
                .build();
        Realm.setDefaultConfiguration(realmConfiguration);
    }
}
