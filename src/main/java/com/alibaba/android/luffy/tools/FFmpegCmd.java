package com.alibaba.android.luffy.tools;

/**
 * Runs one ffmpeg command line (argv form, "ffmpeg" first) in the native ffmpeg-cmd library, off
 * the calling thread.
 */
public class FFmpegCmd {

    static {
        System.loadLibrary("ffmpeg-cmd");
    }

    public interface Callback2 {
        void onBegin();

        /**
         * resultCode is ffmpeg's exit code: 0 when the command succeeded.
         */
        void onEnd(int resultCode);
    }

    public static void execute(final String[] cmd, final Callback2 callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onBegin();
                }
                int result = FFmpegCmd.run(cmd);
                if (callback != null) {
                    callback.onEnd(result);
                }
            }
        }, "FFmpegCmd").start();
    }

    private static native int run(String[] cmd);
}
