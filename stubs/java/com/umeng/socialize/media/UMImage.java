// Stand-in for the Umeng share SDK's UMImage: an image to share (a file, a URL or path, a resource).
package com.umeng.socialize.media;

import android.content.Context;

import java.io.File;

public class UMImage extends BaseMediaObject {
    private final Object source;

    public UMImage(Context context, File file) {
        source = file;
    }

    public UMImage(Context context, String urlOrPath) {
        source = urlOrPath;
    }

    public UMImage(Context context, int resourceId) {
        source = resourceId;
    }
}
