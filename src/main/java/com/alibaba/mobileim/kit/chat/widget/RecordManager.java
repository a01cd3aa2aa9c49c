/*
 * Wraps voice recording for the chat input behind one interface and picks a backend once, in the
 * constructor. Audio2TextManager is used when speech-to-text is allowed by config and the
 * NlsClient class is on the classpath; ChattingRecorder is used otherwise. Only the chosen backend
 * is created, so every method branches on mIsSupportNls and calls just that one.
 */
package com.alibaba.mobileim.kit.chat.widget;

import android.media.Audio2TextManager;
import android.text.TextUtils;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.config.ConfigManager;
import com.alibaba.mobileim.kit.common.ChattingRecorder;
import com.alibaba.mobileim.utility.UserContext;

public class RecordManager {
    private Audio2TextManager mAudio2TextManager;
    private ChattingRecorder mChattingRecorder;
    private boolean mIsSupportNls;
    private UserContext mUserContext;

    /**
     * The callback and the three long values are passed unchanged to whichever backend is built.
     */
    public RecordManager(UserContext userContext, IWxCallback callback, long firstValue, long secondValue, long thirdValue) {
        this.mUserContext = userContext;
        this.mIsSupportNls = isSupportNls();
        if (this.mIsSupportNls) {
            this.mAudio2TextManager = new Audio2TextManager(callback, firstValue, secondValue, thirdValue);
        } else {
            this.mChattingRecorder = new ChattingRecorder(callback, firstValue, secondValue, thirdValue);
        }
    }

    /**
     * Any of three checks can disable speech-to-text: the "enable_audio2text" config equal to "0",
     * the SDK global config returning false, or the NlsClient class failing to load.
     */
    private boolean isSupportNls() {
        Class<?> nlsClientClass = null;
        String config = ConfigManager.getConfig(this.mUserContext.getLongUserId(), "tb_common", "enable_audio2text");
        if (!TextUtils.isEmpty(config) && "0".equals(config)) {
            return false;
        }
        if (!YWAPI.getYWSDKGlobalConfig().enableRecognizeAudio2Text(this.mUserContext)) {
            return false;
        }
        try {
            nlsClientClass = Class.forName("com.alibaba.idst.nls.NlsClient");
            WxLog.e("RecordManager", "class = " + nlsClientClass);
        } catch (ClassNotFoundException e) {
            WxLog.e("RecordManager", "ClassNotFoundException", e);
        }
        return nlsClientClass != null;
    }

    public void startRecord() {
        if (this.mIsSupportNls) {
            this.mAudio2TextManager.StartRecording();
        } else {
            this.mChattingRecorder.startRecorder();
        }
    }

    public void stopRecord() {
        if (this.mIsSupportNls) {
            this.mAudio2TextManager.StopRecording();
        } else {
            this.mChattingRecorder.stop();
        }
    }

    public void cancelRecord() {
        if (this.mIsSupportNls) {
            this.mAudio2TextManager.cancelRecording();
        } else {
            this.mChattingRecorder.cancel();
        }
    }

    /**
     * Only ChattingRecorder has anything to recycle; for Audio2TextManager this does nothing.
     */
    public void recycleRecord() {
        if (this.mIsSupportNls) {
            return;
        }
        this.mChattingRecorder.recycle();
    }

    public int getVolume() {
        return this.mIsSupportNls ? this.mAudio2TextManager.getVolume() : this.mChattingRecorder.getVolume();
    }
}
