package com.alibaba.bee;

/**
 * isEncrypted decides which SQLiteDatabase class getDatabase2 returns, and DatabaseAdapter casts
 * according to it.
 */
public interface DatabaseHandle<T> {
     boolean isEncrypted();
     T getDatabase2();
}
