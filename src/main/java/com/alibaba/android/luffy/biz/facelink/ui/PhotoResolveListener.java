/*
 * Feeds decoded image results into PhotoActivity's image list and adapter. The image resolver
 * calls onPageResolved for each page and onResolveFinished at the end. Both hop to the UI thread,
 * append any non-null batch to activity.imageList, and hand the whole list to
 * activity.photoAdapter. Batches therefore accumulate in arrival order. A failed query leaves both
 * the list and the adapter as they are.
 */
package com.alibaba.android.luffy.biz.facelink.ui;

import com.alibaba.android.luffy.biz.faceverify.model.ImageBean;
import com.alibaba.android.luffy.face.verify.ImageResolveCallback;

import java.util.ArrayList;

class PhotoResolveListener implements ImageResolveCallback {
    final PhotoActivity activity;

    PhotoResolveListener(PhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageResolved(String path, ArrayList<ImageBean> imageQueryList, int lastIndex) {
        // Posting to the UI thread keeps every change to the list and the adapter on the main
        // thread, whichever thread the resolver calls back on.
        activity.runOnUiThread(() -> {
            if (imageQueryList != null) activity.imageList.addAll(imageQueryList);
            this.activity.photoAdapter.setImageList(activity.imageList);
        });
    }

    @Override
    public void onResolveFinished(String path, ArrayList<ImageBean> imageQueryList) {
        activity.runOnUiThread(() -> {
            // A null batch adds nothing, but the adapter is still given the current list.
            if (imageQueryList != null) activity.imageList.addAll(imageQueryList);
            this.activity.photoAdapter.setImageList(activity.imageList);
        });
    }

    @Override
    public void queryFailed(String path) {

    }
}
