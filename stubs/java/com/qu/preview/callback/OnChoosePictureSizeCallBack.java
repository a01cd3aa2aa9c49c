// Stand-in for the Aliyun recorder SDK's OnChoosePictureSizeCallBack.
package com.qu.preview.callback;

import android.hardware.Camera;

import java.util.List;

public interface OnChoosePictureSizeCallBack {
    Camera.Size onChoosePictureSize(List<Camera.Size> sizes);
}
