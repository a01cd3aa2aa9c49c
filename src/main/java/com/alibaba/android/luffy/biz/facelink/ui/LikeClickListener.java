/*
 * Handles the like button on the face-link profile. Once otherLabelBean is loaded, it logs the
 * click and either reminds the viewer that a like can be sent once a day, or disables the button,
 * asks LabelPresenter to send the score and plays a 500 ms like animation.
 */
package com.alibaba.android.luffy.biz.facelink.ui;

import android.alibaba.com.aspectj.annotation.Tracked;
import android.view.View;
import android.widget.Toast;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.face.AnimationHelper;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;
import com.alibaba.rainbow.commonui.ToastUtils;

class LikeClickListener implements View.OnClickListener {
    final FaceLinkRegisterActivity activity;

    LikeClickListener(FaceLinkRegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    @Tracked(event = "Like")
    public void onClick(View v) {
        if (activity.otherLabelBean == null) return;
        AnalyticsTracker.onEvent(activity.getBaseContext(), "Facescan_love", null);
        AnalyticsTracker.onUTPageClick("Page_LANFaceProfileOther", "add_like");
        if (activity.otherLabelBean.isSendScoreToday()) {
            ToastUtils.show(activity,
                    activity.getResources().getString(R.string.face_link_score_once_one_day), Toast.LENGTH_SHORT);
        } else {
            // The button stays disabled until showSendScoreOperateView re-enables it on either
            // outcome, which blocks repeated sends while the request is pending.
            activity.scoreButton.setEnabled(false);
            if (activity.faceLinkPresenter != null) {
                activity.faceLinkPresenter.doPersonalScoreSend("u",
                        activity.otherLabelBean.getUid());
            }
            AnimationHelper.likeButtonAnimation(activity.scoreButton,
                    activity.scoreAnimationView, 500L);
        }
    }
}
