/*
 * Sorts camera sizes by pixel area, width times height, so 1920x1080 (2073600 pixels) comes before
 * 1280x720 (921600).
 */
package com.alibaba.android.luffy.biz.effectcamera.utils;

import android.hardware.Camera;

import java.util.Comparator;

/**
 *预览大小多大的在前面
 */
public class PreviewSizeComparator implements Comparator<android.hardware.Camera.Size>{

	@Override
	public int compare(Camera.Size o1, Camera.Size o2) {
    	int t1= o1.width*o1.height;
    	int t2= o2.width*o2.height;

		if(t1 > t2)
		{
			return -1;
		}
		else if(t1 == t2)
		{
			return 0;
		}
		else 
			return 1;
	}


}
