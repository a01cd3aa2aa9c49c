// Stand-in for the Aliyun recorder SDK's OnTextureIdCallBack (the GL texture of each frame; the
// stand-in recorder has no GL renderer and never calls it).
package com.qu.preview.callback;

public interface OnTextureIdCallBack {
    int onTextureIdBack(int textureId, int width, int height, float[] matrix);

    int onScaledIdBack(int textureId, int width, int height, float[] matrix);

    /** Not every SDK version has this call: callers that leave it out get no notice. */
    default void onTextureDestroyed() {
    }
}
