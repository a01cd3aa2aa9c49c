/*
 * Receives image-resolving results for a bucket: each page with a total count, the final list, or
 * a failure reason.
 */
package com.alibaba.android.luffy.face.verify;

import com.alibaba.android.luffy.biz.faceverify.model.ImageBean;

import java.util.ArrayList;

public interface ImageResolveCallback {
    public void onPageResolved(String bucketName, ArrayList<ImageBean> imageList, int totalCount);
    public void onResolveFinished(String bucketName, ArrayList<ImageBean> imageList);
    public void queryFailed(String reason);
}
