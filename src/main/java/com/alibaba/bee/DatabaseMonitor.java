/*
 * Static guards that turn slow or leaked database resources into exceptions on the main thread.
 * The cursor and statement checks each post a task to the main looper that throws after 30 seconds
 * if the object is still open. trackTransaction queues one timeout task per begun transaction
 * under the database name, and endTransaction cancels the oldest one, so begins and ends pair up
 * in order. The Throwable passed in supplies the stack printed in each message.
 * checkNotOnMainThread throws at once when called from the main thread.
 */
package com.alibaba.bee;

import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

public class DatabaseMonitor {

    /**
     * One tracker per database name, created by the first trackTransaction and removed when one of
     * its timeouts fires.
     */
    private static final ConcurrentHashMap<String, TransactionTracker> transactionQueues =
            new ConcurrentHashMap<String, TransactionTracker>();
    /**
     * All delayed checks run on the main looper, so their exceptions are raised on the main
     * thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());



    /**
     * The cursor must be closed within 30 seconds or the main thread throws with the SQL and the
     * stack of e, which must not be null because its frames are read.
     */
    public static void warnUnclosedCursor(final Cursor cursor, final String sql, final Throwable e) {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (cursor != null && !cursor.isClosed()) {
                    throw new RuntimeException("Database cursor is not closed or statement execution is too slow. "
                            + sql + stackTraceToString(e));
                }
            }
        }, 30L * 1000L);
    }

    public static void checkNotOnMainThread(String sql) {
        if (isMainThread()) {
            throw new RuntimeException("Database operation can not be on the main thread. " + sql);
        }
    }

    private static boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }


    /**
     * Cancels only the oldest pending timeout for the name, matching the earliest unmatched
     * trackTransaction; with no tracker or an empty queue it does nothing.
     */
    public static void endTransaction(String name) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        synchronized (transactionQueues) {
            TransactionTracker tracker = transactionQueues.get(name);
            if (tracker == null) {
                return;
            }
            Runnable runnable = tracker.pendingTasks.poll();
            if (runnable != null) {
                mainHandler.removeCallbacks(runnable);
            }
        }
    }


    public static void warnUnclosedStatement(final SQLiteStatement statement, final String sql, final Throwable e) {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (statement != null && !statement.isClosed()) {
                    throw new RuntimeException("SQLiteStatement is not closed or statement execution is too slow. "
                            + sql + stackTraceToString(e));
                }
            }
        }, 30L * 1000L);
    }

    public static String describeDatabase( String dbName, String table, String sql) {
        StringBuilder builder = new StringBuilder();
        builder.append("Database: ").append(dbName);
        if (!TextUtils.isEmpty(table)) {
            builder.append(" table: ").append(table);
        }
        if (!TextUtils.isEmpty(sql)) {
            builder.append(" sql: ").append(sql);
        }
        return builder.toString();
    }

    /**
     * Each frame is preceded by a newline, so the text starts on a new line when appended to the
     * message.
     */
    private static String stackTraceToString(Throwable e) {
        StackTraceElement[] stack = e.getStackTrace();
        String result = "";
        if (stack != null) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < stack.length; i++) {
                builder.append("\n").append(stack[i].toString());
            }
            result = builder.toString();
        }
        return result;
    }

    static class TransactionTracker {
        BlockingQueue<Runnable> pendingTasks = new LinkedBlockingQueue<Runnable>();

        private TransactionTracker() {}
    }

    /**
     * Each call queues and posts its own 30-second task; two begins need two endTransaction calls
     * before both are cancelled.
     */
    public static void trackTransaction(final String dbName, final String sql, final Throwable e) {
        if (TextUtils.isEmpty(dbName)) {
            return;
        }
        Runnable timeoutTask;
        synchronized (transactionQueues) {
            TransactionTracker tracker = transactionQueues.get(dbName);
            if (tracker == null) {
                tracker = new TransactionTracker();
                transactionQueues.put(dbName, tracker);
            }

            timeoutTask = new Runnable() {
                @Override
                public void run() {
                    synchronized (transactionQueues) {
                        TransactionTracker tracker = transactionQueues.get(dbName);
                        if (tracker == null) {
                            return;
                        }
                        // Removing the tracker drops the other queued tasks, so later
                        // endTransaction calls for this name have nothing to cancel.
                        transactionQueues.remove(dbName);
                        throw new RuntimeException("Database may not end transaction. "
                                + sql + stackTraceToString(e));
                    }
                }
            };
            tracker.pendingTasks.offer(timeoutTask);
        }
        mainHandler.postDelayed(timeoutTask, 30L * 1000L);
    }
}
