/*
 * Plain int codes 0 and 1 for the tracking mode, with no enum to restrict other values.
 */
package com.alibaba.android.luffy.biz.facelink.contract;

public class FaceLinkTrackType {
    public static final int TYPE_TRACK_VIDEO = 0;   //视频流识别
    public static final int TYPE_TRACK_IMAGE = 1;   //新增好友的静态识别
}
