package com.alibaba.bee;

/**
 * isEncrypted decides which SQLiteDatabase class getDatabase returns, and DatabaseAdapter casts
 * according to it.
 */
public interface DatabaseHandle<T> {
     boolean isEncrypted();
     T getDatabase();
}
