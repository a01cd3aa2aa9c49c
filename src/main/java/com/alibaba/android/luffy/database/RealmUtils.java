/*
 * Keeps one process-wide configuration for the "rainbow.realm" file at schema version 0, and opens
 * Realm instances with it. getInstance must be called first. The configuration is built once, from
 * the Context given on the first call. getRealm never throws. When Realm cannot be opened it
 * returns null, so callers must check the result.
 */
package com.alibaba.android.luffy.database;

import android.content.Context;


import io.realm.DynamicRealm;
import io.realm.Realm;
import io.realm.RealmMigration;
import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.RealmConfiguration;

import java.io.FileNotFoundException;

public class RealmUtils {

    private static RealmUtils mInstance;

    private final String DATABASE_NAME = "rainbow.realm";
    private final int DATABASE_VERSION = 0;
    private RealmConfiguration mRealmConfiguration;

    private RealmUtils(Context context) {
        // The RealmConfiguration is created using the builder. This gives you many
        // options to describe how Realm deals with schemas, threading, migration, etc
        mRealmConfiguration = new RealmConfiguration.Builder(context)
                .name(DATABASE_NAME)
                .schemaVersion(DATABASE_VERSION)
                .deleteRealmIfMigrationNeeded().build();

    }

    /**
     * Synchronized so that two threads making the first call at once still create a single
     * instance. Contexts passed on later calls have no effect.
     */
    public static synchronized RealmUtils getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new RealmUtils(context);
        }
        return mInstance;
    }

    public RealmConfiguration getRealmConfiguration() {
        return mRealmConfiguration;
    }

    public Realm getRealm(Context context) {
        Realm realm = null;

        // Use the config
        try {
            try {
                realm = Realm.getInstance(mRealmConfiguration);
            } catch (RealmMigrationNeededException e) {
                try {
                    Realm.migrateRealm(mRealmConfiguration, new RealmMigration() {
                        @Override
                        public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
                            // 升级调用此方法
                        }
                    });
                } catch (FileNotFoundException e1) {
                    e1.printStackTrace();
                }
            }
        } catch (Throwable e) {
            // 任何错误都返回 null
        }
        return realm;
    }

}
