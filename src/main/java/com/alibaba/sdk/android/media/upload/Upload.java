/*
 * UploadImpl is a lazily created singleton behind the Upload interface. init builds one
 * UploadEngine from a Context and an optional EngineConfig. Each upload call wraps a file or byte
 * array in an UploadTask bound to that engine, starts it, and returns the task's id. Cancel, pause
 * and resume look that id up in the engine's tasks map. getTask and the upload methods read engine
 * directly, so init is expected to run before them.
 */
package com.alibaba.sdk.android.media.upload;

import android.content.Context;

import com.alibaba.sdk.android.media.utils.Logger;

import java.io.File;

public interface Upload {
    final class UploadImpl implements Upload {
        private static final String TAG = "UploadImpl";

        /**
         * volatile so that the double-checked locking in getInstance hands other threads a fully
         * constructed instance.
         */
        private volatile static UploadImpl instance;

        /**
         * Assigned only inside init under the class lock, and stays null until init runs with a
         * non-null context.
         */
        private UploadEngine engine;

        /**
         * The unlocked first check skips the lock once the instance exists. The second check
         * inside the lock stops two threads that both saw null from each creating an instance.
         */
        public static UploadImpl getInstance() {
            if (instance == null) {
                synchronized (UploadImpl.class) {
                    if (instance == null) {
                        instance = new UploadImpl();
                    }
                }
            }
            return instance;
        }

        public static void init(Context context) {
            init(context, null);
        }

        /**
         * A null context only logs and returns, creating neither the singleton nor the engine.
         * Later calls keep the first engine instead of rebuilding it.
         */
        public static void init(Context context, EngineConfig config) {
            if (context == null) {
                Logger.e(TAG, " context can not be initialized with null");
                return;
            }
            // Creates the singleton first, because the synchronized block below dereferences
            // instance.
            getInstance();
            synchronized (UploadImpl.class) {
                if (instance.engine == null) {
                    instance.engine = new UploadEngine.Builder(context, config).build();
                }
                // If the existing engine holds no config, a config passed to a later call fills it
                // in; an engine that already has one keeps it.
                if (instance.engine.config == null && config != null) {
                    instance.engine.config = config;
                }
            }
        }

        @Override
        public String upload(File file, String uploadAuth, UploadListener listener) {
            return upload(file, uploadAuth, null, listener);
        }

        @Override
        public String upload(File file, String uploadAuth, UploadOptions options, UploadListener listener) {
            if (options == null) {
                options = UploadOptions.createSimple();
            }
            // With no listener nothing is started and null is returned, so callers must treat a
            // null id as "not started". Unlike upload_mini, these variants hand engine to the task
            // without checking it.
            if (listener == null) {
                Logger.e(TAG, "listener == null");
                return null;
            }
            // The last argument is the tag. The authenticated variants pass null here, while
            // upload_mini passes null uploadAuth and the caller's tag instead.
            UploadTask task = new UploadTask(uploadAuth, engine, file, options, listener, null);
            task.startUpload();
            return task.getUploadTaskId();
        }

        @Override
        public String upload(byte[] bytes, String fileName, String uploadAuth, UploadOptions options, UploadListener listener) {
            if (options == null) {
                options = UploadOptions.createSimple();
            }
            if (listener == null) {
                Logger.e(TAG, "listener == null");
                return null;
            }
            UploadTask task = new UploadTask(uploadAuth, engine, bytes, fileName, options, listener, null);
            task.startUpload();
            return task.getUploadTaskId();
        }

        /**
         * Validates the listener and engine before defaulting options, so a missing engine is
         * reported to the listener rather than reaching the task.
         */
        public String upload_mini(File file, UploadOptions options, UploadListener listener, String tag) {
            if (!checkListener(listener)) {
                return null;
            }
            if (options == null) {
                options = UploadOptions.createSimple();
            }
            UploadTask task = new UploadTask(null, engine, file, options, listener, tag);
            task.startUpload();
            return task.getUploadTaskId();
        }

        public String upload_mini(byte[] bytes, String fileName, UploadOptions options, UploadListener listener, String tag) {
            if (!checkListener(listener)) {
                return null;
            }
            if (options == null) {
                options = UploadOptions.createSimple();
            }
            UploadTask task = new UploadTask(null, engine, bytes, fileName, options, listener, tag);
            task.startUpload();
            return task.getUploadTaskId();
        }

        /**
         * A null listener is only logged. A null engine is reported through onUploadFailed with a
         * null task id and logged. Either case returns false and stops the upload.
         */
        private boolean checkListener(UploadListener listener) {
            if (listener == null) {
                Logger.e(TAG, "listener == null");
                return false;
            }
            if (engine == null) {
                listener.onUploadFailed(null, new UploadException("upload must be init with UploadEngine before using"));
                Logger.e(TAG, "upload must be init with UploadEngine before using");
                return false;
            }
            return true;
        }

        /**
         * Ids are the ones returned by the upload methods; an id not in engine.tasks gives null.
         */
        private UploadTask getTask(String uploadTaskId) {
            return engine.tasks.get(uploadTaskId);
        }

        @Override
        public boolean cancelUpload(String uploadTaskId) {
            UploadTask task = getTask(uploadTaskId);
            if (task != null) {
                return task.onUploadCancelled();
            } else {
                Logger.e(TAG, "cancelUpload   task == null");
            }
            return false;
        }

        @Override
        public boolean pauseUpload(String uploadTaskId) {
            UploadTask task = getTask(uploadTaskId);
            if (task != null) {
                return task.onUploadPause();
            } else {
                Logger.e(TAG, "pauseUpload   task == null");
            }
            return false;
        }

        /**
         * If a task with this id is still registered, a non-null listener replaces its old one.
         * Otherwise a new UploadTask is built from the id and the given listener, which may be
         * null, and then resumed.
         */
        @Override
        public void resumeUpload(String uploadTaskId, UploadListener listener) {
            UploadTask temp = getTask(uploadTaskId);
            if (temp != null && listener != null) {
                temp.listener = listener;
            }
            UploadTask task = temp == null ? new UploadTask(uploadTaskId, engine, listener, null) : temp;
            task.onUploadResume();
        }

        public UploadEngine getEngine() {
            return engine;
        }

        public enum UploadState {
            FAIL, SUCCESS, CANCEL, UPLOADING, PAUSE;

            /**
             * Maps a stored ordinal back to a constant, for example 3 gives UPLOADING, while -1 or
             * 5 give null instead of throwing. Ordinals follow declaration order, so reordering
             * the constants changes what stored ints mean.
             */
            public static UploadState valueOf(int ordinal) {
                if (ordinal >= 0 && ordinal < values().length) {
                    return values()[ordinal];
                }
                return null;
            }
        }
    }

    String upload(File file, String uploadAuth, UploadListener listener);

    String upload(File file, String uploadAuth, UploadOptions options, UploadListener listener);

    String upload(byte[] bytes, String fileName, String uploadAuth, UploadOptions options, UploadListener listener);

    /**
     * 取消上传.
     *
     * @param uploadTaskId the upload task id
     * @return true, if successful
     */
    boolean cancelUpload(String uploadTaskId);

    boolean pauseUpload(String uploadTaskId);

    void resumeUpload(String uploadTaskId, UploadListener listener);
}
