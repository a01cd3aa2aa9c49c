// Stand-in for the Aliyun recorder SDK's OnCameraCtrlCallback: camera open/switch/close failures.
package com.qu.preview.callback;

public interface OnCameraCtrlCallback {
    void onOpenFailed(Exception e, int actionType, int cameraType, int cameraId);

    void onSwitchFailed(Exception e, int pictureSize);

    void onCloseFailed(Exception e);
}
