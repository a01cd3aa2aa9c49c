// Stand-in for the older Aliyun editor SDK's ShareableBitmap: a bitmap handed between threads.
package com.aliyun.common.media;

import android.graphics.Bitmap;

public class ShareableBitmap {
    private final Bitmap data;

    public ShareableBitmap(Bitmap data) {
        this.data = data;
    }

    public Bitmap getData() {
        return data;
    }
}
