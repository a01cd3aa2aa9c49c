// Stand-in for the Aliyun crop SDK's AliyunCropCreator. There is no video encoder here: a crop
// fails at once, reported through the code's CropCallback.onError on the main thread.
package com.aliyun.crop;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.aliyun.crop.struct.CropParam;
import com.aliyun.crop.supply.AliyunICrop;
import com.aliyun.crop.supply.CropCallback;

public final class AliyunCropCreator {
    /** Reported when a video cannot be cropped: there is no encoder here. */
    public static final int ERROR_NO_ENCODER = -20003002;

    private AliyunCropCreator() {}

    public static AliyunICrop createCropInstance(Context context) {
        return new AliyunICrop() {
            private CropCallback callback;

            @Override
            public void setCropParam(CropParam param) {
            }

            @Override
            public void setCropCallback(CropCallback callback) {
                this.callback = callback;
            }

            @Override
            public int startCrop() {
                final CropCallback c = callback;
                if (c != null) new Handler(Looper.getMainLooper()).post(() -> c.onError(ERROR_NO_ENCODER));
                return 0;
            }

            @Override
            public void dispose() {
                callback = null;
            }
        };
    }
}
