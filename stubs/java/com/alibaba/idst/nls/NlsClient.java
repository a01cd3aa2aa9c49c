// Stand-in for the NLS speech recognition SDK's NlsClient. Neither its recorder nor the speech
// service is here: start and stop go through the recording stages with no recorded data, so the
// caller takes its "nothing recorded" path, and no text is ever recognized.
package com.alibaba.idst.nls;

import android.content.Context;

import com.alibaba.idst.nls.internal.protocol.NlsRequest;

public class NlsClient {
    private final StageListener stageListener;
    private boolean recording;

    private NlsClient(StageListener stageListener) {
        this.stageListener = stageListener;
    }

    public static void openLog(boolean open) {
    }

    public static void configure(Context context) {
    }

    public static NlsClient newInstance(Context context, NlsListener listener, StageListener stageListener, NlsRequest request) {
        return new NlsClient(stageListener);
    }

    public void setMaxRecordTime(int millis) {
    }

    public void setMinRecordTime(int millis) {
    }

    public void setMinVoiceValueInterval(int millis) {
    }

    public void setMaxStallTime(int millis) {
    }

    public void setRecordAutoStop(boolean autoStop) {
    }

    public boolean start() {
        recording = true;
        if (stageListener != null) {
            stageListener.onStartRecording(this);
        }
        return true;
    }

    public void stop() {
        if (!recording) {
            return;
        }
        recording = false;
        if (stageListener != null) {
            stageListener.onStopRecording(this);
            stageListener.onStopRecognizing(this);
        }
    }

    public void cancel() {
        recording = false;
    }

    /** The recorded voice data: none. */
    public byte[] getObject() {
        return null;
    }
}
