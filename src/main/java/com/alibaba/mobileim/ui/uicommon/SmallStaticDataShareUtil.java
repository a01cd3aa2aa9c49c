package com.alibaba.mobileim.ui.uicommon;

/**
 * Small values that the picture pickers share across screens: whether the picked pictures go
 * out in their original size.
 */
public class SmallStaticDataShareUtil {

    private static boolean sUseOrignal;

    public static boolean isUseOrignal() {
        return sUseOrignal;
    }

    public static void setUseOrignal(boolean useOrignal) {
        sUseOrignal = useOrignal;
    }
}
