/*
 * Records microphone audio to AMR-NB files in an audio folder under the cache directory of the
 * current top activity, through one process-wide instance. prepare builds a MediaRecorder, starts
 * it at once, stores the output path and then notifies the listener. cancel calls release, which
 * resets and drops the recorder, and then deletes the file. release and cancel need a recorder
 * created by an earlier prepare call, since they use it without a null check. getCurrentFilePath
 * returns the last prepared path until cancel clears it.
 */
package com.alibaba.android.luffy.biz.chat;

import android.app.Activity;
import android.media.MediaRecorder;

import com.alibaba.android.luffy.biz.effectcamera.utils.FileUtils;
import com.alibaba.android.luffy.tools.ActivityStack;
import com.alibaba.android.rainbow_infrastructure.tools.RbFileUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AudioManager {
    private final static String AUDIO_DIR = "audio";

    private MediaRecorder mMediaRecorder;
    private String mCurrentFilePath;
    private boolean isPrepare;

    public AudioStateListener mAudioStateListener;

    private static AudioManager mInstance;

    /**
     * Creates the instance on first use; the method is synchronized so two threads cannot each
     * build one.
     */
    public static synchronized AudioManager getInstance() {
        if (mInstance == null) {
            mInstance = new AudioManager();
        }

        return mInstance;
    }

    public void setOnAudioStateListener(AudioStateListener listener) {
        mAudioStateListener = listener;
    }

    /**
     * Recording starts at once. isPrepare is cleared first, so any failed attempt leaves it false.
     * The listener is told only after start() returns. RuntimeException and IOException are
     * only logged.
     */
    public void prepare() {
        try {
            isPrepare = false;
            String fileName = generateFileName();
            // no top activity, no cache dir to record into
            if (fileName == null) {
                return;
            }
            File file = new File(fileName);
            if (file != null) {
                mCurrentFilePath = file.getAbsolutePath();
            } else {
                return;
            }

            mMediaRecorder = new MediaRecorder();

            mMediaRecorder.setOutputFile(mCurrentFilePath);
            // The audio source is set before the output format, and the format before the encoder,
            // the order MediaRecorder accepts.
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

            mMediaRecorder.prepare();
            mMediaRecorder.start();

            isPrepare = true;

            if (mAudioStateListener != null) {
                mAudioStateListener.wellPrepared();
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void release() {
        // reset stops any recording in progress and returns the recorder to idle; clearing the
        // field lets the next prepare build a fresh one.
        mMediaRecorder.reset();
        mMediaRecorder = null;
    }

    public void cancel() {
        release();

        // The null check covers a cancel before any path was set; clearing the path afterwards
        // stops getCurrentFilePath from returning the deleted file.
        if (mCurrentFilePath != null) {
            File file = new File(mCurrentFilePath);
            file.delete();
            mCurrentFilePath = null;
        }
    }

    public String getCurrentFilePath() {
        return mCurrentFilePath;
    }

    /**
     * Returns null when no activity is on top. Names use a timestamp to the second, so two
     * recordings started within the same second map to the same file name.
     */
    private String generateFileName() {
        String fileName = null;
        Activity topActivity = ActivityStack.getInstance().getTopActivity();
        if (topActivity != null) {
            String parentPath = RbFileUtil.getCacheDir(topActivity).getAbsolutePath()
                    .toString();
            StringBuilder fileNameBuilder = new StringBuilder(
                    FileUtils.getDir(parentPath, AUDIO_DIR).toString());
            fileNameBuilder.append(File.separator).append(new SimpleDateFormat("yyyyMMdd_HHmmss")
                    .format(new Date())).append(".amr");
            fileName = fileNameBuilder.toString();
        }
        return fileName;
    }

    public interface AudioStateListener {
        void wellPrepared();
    }
}
