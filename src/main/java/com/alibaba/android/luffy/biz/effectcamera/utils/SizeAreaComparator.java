/*
 * Compares two sizes by width times height and places any non-null size ahead of null.
 */
package com.alibaba.android.luffy.biz.effectcamera.utils;

import com.aliyun.common.utils.Size;

import java.util.Comparator;

/**
 * Orders sizes by area, largest first; null sizes go last.
 */
public class SizeAreaComparator implements Comparator<Size> {
    @Override
    public int compare(Size o1, Size o2) {
        if (o1 == null && o2 == null){
            return 0 ;
        }else if (o1 != null && o2 == null){
            return -1 ;
        }else if (o1 == null && o2 != null){
            return 1 ;
        }else {
            // Example: 1920×1080 gives 2,073,600 and 1280×720 gives 921,600, so -1 puts the larger
            // first. 1920×1080 against 1080×1920 returns 0.
            int area1 = o1.getWidth() * o1.getHeight() ;
            int area2 = o2.getWidth() * o2.getHeight() ;
            if (area1 > area2){
                return -1 ;
            }else if (area1 == area2){
                return 0 ;
            }else {
                return 1 ;
            }
        }
    }
}
