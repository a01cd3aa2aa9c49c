/*
 * Copies a bundled asset to a file path by reading its bytes with AssetFileUtil and saving them
 * there.
 */
package com.alibaba.security.biometrics.build;

import android.content.Context;

public class AssetCopier {

    /**
     * 读取asset数据并保存到文件
     */
    public static boolean copyAssetFile(Context context, String assetFileName,
                                        String fileName) {
        byte[] data = com.alibaba.security.biometrics.face.auth.image.AssetFileUtil.getAssetsData(context,
                assetFileName);
        // A failed read returns false before anything is written.
        if (data == null) {
            return false;
        }
        return com.alibaba.security.biometrics.face.auth.image.AssetFileUtil.save(fileName, data);
    }

}
