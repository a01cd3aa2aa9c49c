/*
 * Receives the uploaded face crops of one scanned picture, or an upload failure.
 */
package com.alibaba.android.luffy.facedetect;

import com.alibaba.android.luffy.biz.scanphoto.SmartAlbumImageBean;

import java.util.List;

public interface UploadListener2 {

    /**
     * dateId carries the index given to PictureScanner.detectPicture.
     */
    void onUploadEnd(List<SmartAlbumImageBean> list, int dateId);

    //上传失败处理
    void onUploadFailed();
}
