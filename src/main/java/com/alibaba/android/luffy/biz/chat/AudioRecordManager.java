/*
 * Records microphone audio into a timestamped file under the app cache's "audio" directory,
 * through one lazily created shared instance. prepare() builds the path from the top activity,
 * configures and starts a MediaRecorder, then notifies the listener. getCurrentFilePath() exposes
 * that path, and cancel() resets the recorder and deletes the file. The recorder and path live in
 * fields between calls, so release() and cancel() expect an earlier prepare() that got as far as
 * creating the recorder.
 */
package com.alibaba.android.luffy.biz.chat;

import android.app.Activity;
import android.media.MediaRecorder;

import com.alibaba.android.luffy.biz.effectcamera.utils.FileUtils;
import com.alibaba.android.luffy.tools.ActivityStack;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.RainbowFileUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 录音辅助类
 */

public class AudioRecordManager {

    private static final String AUDIO_DIR = "audio";

    private static AudioRecordManager instance;

    private MediaRecorder recorder;
    private String filePath;
    //文件准备完成
    private boolean prepared;
    public OnAudioStateListener stateListener;

    private AudioRecordManager() {

    }

    /**
     * Returns null when the activity stack is empty; prepare() then gets a NullPointerException
     * from new File(null), catches it and returns false.
     */
    private String createAudioFilePath() {
        Activity topActivity = ActivityStack.getInstance().getTopActivity();
        if (topActivity != null) {
            String path = RainbowFileUtil.getCacheDir(topActivity).getAbsolutePath();
            // The name is the current time to the second in the pattern yyyyMMdd_HHmmss, followed
            // by ".amr".
            String filename = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            return FileUtils.getDir(path, AUDIO_DIR).toString() + File.separator + filename + ".amr";
        } else {
            return null;
        }
    }

    /**
     * 取消录音
     */
    public void cancel() {
        // The recorder is reset before its file is deleted, and filePath is then cleared so
        // getCurrentFilePath() returns null afterwards.
        release();
        if (filePath != null) {
            new File(filePath).delete();
            filePath = null;
        }
    }

    public String getCurrentFilePath() {
        return filePath;
    }

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized AudioRecordManager getInstance() {
        if (instance == null) {
            instance = new AudioRecordManager();
        }
        return instance;
    }

    /**
     * 准备录音 参数配置
     *
     * @return 是否准备完成
     */
    public boolean prepare() {

        try {
            // Cleared first so that a failed attempt leaves it false.
            prepared = false;
            File file = new File(createAudioFilePath());
            filePath = file.getAbsolutePath();
            // Each call makes a fresh recorder. Configuration, prepare() and start() run in that
            // order, and any exception from them lands in the catch below.
            recorder = new MediaRecorder();
            //设置输出文件
            recorder.setOutputFile(filePath);
            //设置MediaRecorder的音频源为麦克风
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            //设置音频格式
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
            //AAC编码
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            //设置音频采样率 96000
            recorder.setAudioSamplingRate(96000);
            //设置音频编码比特率
            recorder.setAudioEncodingBitRate(128000);
            //设置录制的音频通道
            recorder.setAudioChannels(2);
            //准备录制
            recorder.prepare();
            //开始录制
            recorder.start();
            prepared = true;
            if (stateListener != null) {
                stateListener.wellPrepared();
            }
            return true;
        } catch (Exception e) {
            // On failure filePath still holds the attempted path and prepared stays false.
            LogUtils.e("AudioManager", "prepare " + e.toString());
        }
        return false;
    }

    /**
     * 释放录音
     */
    public void release() {
        recorder.reset();
        recorder = null;
    }

    public void setOnAudioStateListener(OnAudioStateListener listener) {
        stateListener = listener;
    }

    public interface OnAudioStateListener {
        void wellPrepared();
    }
}
