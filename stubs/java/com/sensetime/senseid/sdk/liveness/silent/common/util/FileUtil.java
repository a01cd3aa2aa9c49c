// Stand-in for the SenseID liveness SDK's FileUtil: copies an asset to a file.
package com.sensetime.senseid.sdk.liveness.silent.common.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileUtil {
    private FileUtil() {}

    /** @return whether the asset was copied to the path (an existing file is kept) */
    public static boolean copyAssetsToFile(Context context, String assetName, String path) {
        File file = new File(path);
        if (file.exists()) return true;
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) return false;
        try (InputStream in = context.getAssets().open(assetName); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            return true;
        } catch (IOException e) {
            file.delete();
            return false;
        }
    }
}
