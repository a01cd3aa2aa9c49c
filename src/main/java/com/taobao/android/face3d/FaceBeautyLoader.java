/*
 * Loads the facebeauty native library at most once per process, after appending its file name
 * through Face3d.updateblackSoMap.
 */
package com.taobao.android.face3d;

import java.util.ArrayList;
import java.util.List;

public class FaceBeautyLoader {

    private static FaceBeautyLoader instance;

    private FaceBeautyLoader() {
    }

    /**
     * 添加到 SO 库黑名单
     */
    private static void addBlackSoLibs() {
        List<String> black = new ArrayList<>();
        black.add("libfacebeauty.so"); // 人像美化
        Face3d.updateblackSoMap(black);
    }


    /**
     * Synchronized so that concurrent callers cannot both load. instance is set before the load,
     * so a later call does nothing even if this load failed and was only printed.
     */
    public static synchronized void loadLibrary() {
        if (instance == null) {
            try {
                instance = new FaceBeautyLoader();

                // 加入黑名单
                addBlackSoLibs();

                System.loadLibrary("facebeauty");
            } catch (UnsatisfiedLinkError e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
        }
    }
}
