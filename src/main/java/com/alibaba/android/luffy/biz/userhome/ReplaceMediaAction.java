/*
 * Runs the replace step for the photo wall's visible item: animoji opens face verification; other
 * types record the item and its pager index on the activity, then open the single media picker
 * with RESULT_PHOTO_BTS.
 */
package com.alibaba.android.luffy.biz.userhome;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.luffy.R;

class ReplaceMediaAction implements Runnable {

    final PhotoWallBrowserActivity owner;

    ReplaceMediaAction(PhotoWallBrowserActivity owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.isAnimojiMedia()) {
            owner.openFaceVerify();
        } else {
            // Both fields are read back when the picker result returns.
            owner.replacingMedia = owner.currentMedia;
            owner.replacingIndex = owner.photoPager.getCurrentItem();
            ARouter.getInstance()
                    .build("/rainbow/widget/activity/singleMediaPicker")
                    .withString("dialog_text", owner.getResources().getString(R.string.replace_wall_photo_alert))
                    .navigation(owner, PhotoWallBrowserActivity.RESULT_PHOTO_BTS);

        }
    }
}
