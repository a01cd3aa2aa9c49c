// Stand-in for the NLS speech SDK's StageListener: recording and recognition stages.
package com.alibaba.idst.nls;

public class StageListener {

    public void onStartRecognizing(NlsClient recognizer) {
    }

    public void onStopRecognizing(NlsClient recognizer) {
    }

    public void onStartRecording(NlsClient recognizer) {
    }

    public void onStopRecording(NlsClient recognizer) {
    }

    public void onVoiceVolume(int volume) {
    }
}
