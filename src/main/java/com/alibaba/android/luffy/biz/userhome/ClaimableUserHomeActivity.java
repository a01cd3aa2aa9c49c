/*
 * Shows the profile page for the face id passed in the launching intent, and closes at once if
 * there is none. onCreate builds the views, then FaceLinkPresenter2 fetches the profile, and
 * requestInfoResult stores the bean, fills in the avatar, labels and counts, and builds the share
 * helper. onClick ignores taps until that bean has arrived, then opens the full label list, the
 * avatar viewer or the share dialog. onNewIntent fetches again when a different face id arrives.
 * The message, send and like callbacks from FaceCommentView do nothing here.
 */
package com.alibaba.android.luffy.biz.userhome;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.TopBarActivity;
import com.alibaba.android.luffy.biz.userhome.feedsender.FaceCommentPresenter;
import com.alibaba.android.luffy.biz.userhome.feedsender.FaceCommentView;
import com.alibaba.android.luffy.biz.userhome.feedsender.FaceLinkPresenter2;
import com.alibaba.android.luffy.face.LabelShareHelper;
import com.alibaba.android.luffy.share.ShareDialog;
import com.alibaba.android.luffy.share.ShareListener;
import com.alibaba.android.luffy.tools.OssImageUrlBuilder;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.rainbow_data_remote.model.bean.FaceCommentBean;
import com.alibaba.android.rainbow_data_remote.model.bean.FaceLinkOtherLabelBean;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;
import com.alibaba.android.rainbow_infrastructure.tools.PreferenceUtils;
import com.aliyun.common.utils.ToastUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.socialize.UMShareAPI;

import java.util.List;

/**
 * Reached through ARouter at this path; callers must supply FACE_ID_EXTRA, otherwise onCreate
 * finishes the activity.
 */
@Route(path = "/rainbow/post/claimableuser")
public class ClaimableUserHomeActivity extends TopBarActivity implements FaceCommentView, View.OnClickListener {
    private SimpleDraweeView avatarView;
    private LinearUserLabelLayout labelContainer;
    private View allLabelView;
    private View shareBubbleView;
    private TextView peepCountView;
    private TextView scanCountView;
    private View thirdLabelView;
    public final static String FACE_ID_EXTRA = "faceid";
    public final static String SCAN_TIMES_EXTRA = "scan_times";
    private LabelShareHelper labelShareHelper;
    private View shareButtonView;
    private FaceCommentPresenter presenter;
    private String faceId;
    /**
     * Stays null until the first requestInfoResult, and the click and count code checks it before
     * use.
     */
    private FaceLinkOtherLabelBean faceLinkBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mystery_man);
        readFaceIdFromIntent();
        // The early return skips creating the presenter, so no request is ever sent for a missing
        // id.
        if (faceId == null) {
            finish();
            return;
        }
        initView();
        presenter = new FaceLinkPresenter2();
        presenter.setView(this);
        presenter.requestInfo(faceId);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String newFaceId = intent.getStringExtra(FACE_ID_EXTRA);
        // Ignores a null id or the id already shown, so reopening the same face does not fetch
        // again.
        if (newFaceId != null && !newFaceId.equals(faceId)) {
            faceId = newFaceId;
            presenter.requestInfo(faceId);
        }
    }

    private void setupUserInfoView() {
        // Built only after faceLinkBean is set, because it reads the avatar from that bean.
        labelShareHelper = new LabelShareHelper(thirdLabelView, faceLinkBean.getUserAvatar(),
                getString(R.string.register_info_male_text));
        labelShareHelper.initUserInfoView();
    }

    private void readFaceIdFromIntent() {
        faceId = getIntent().getStringExtra(FACE_ID_EXTRA);
    }

    private void updateCounts() {
        if (faceLinkBean == null) return;
        peepCountView.setText(String.valueOf(faceLinkBean.getUserSeenTimes()));
        scanCountView.setText(String.valueOf(faceLinkBean.getUserScanTimes()));
    }

    private void initView() {
        thirdLabelView = findViewById(R.id.view_other_share_label_third);
        // Moves the view past the right edge of the screen, out of sight on this page, while
        // LabelShareHelper still uses it.
        thirdLabelView.setX(com.alibaba.rainbow.commonui.DisplayUtils.getScreenWidthPx());
        avatarView = findViewById(R.id.avatar);
        labelContainer = findViewById(R.id.label_container);
        // Passes the literal "f" with the face id, the same pair that onClick sends to the full
        // label list as refer type and id.
        labelContainer.init("f", faceId);
        // Label taps come back to onClick, which shows the face verify hint for LabelCoverView
        // items.
        labelContainer.setOnLabelClickListener(this);
        allLabelView = findViewById(R.id.all_label);
        allLabelView.setClickable(true);
        allLabelView.setOnClickListener(this);
        peepCountView = findViewById(R.id.acu_peep);
        scanCountView = findViewById(R.id.acu_scan);
        shareBubbleView = findViewById(R.id.cuha_share_bubble);
        shareButtonView = findViewById(R.id.auh_button_share);
        // The share hint bubble is shown only the first time
        if (PreferenceUtils.getInstance().getBoolean("key_first_share_claimable_users", true)) {
            shareBubbleView.setVisibility(View.VISIBLE);
            // Hides the bubble after 3000 ms; onClick also hides it at once for a view with that
            // id.
            shareBubbleView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (shareBubbleView != null) {
                        shareBubbleView.setVisibility(View.GONE);
                    }
                }
            }, 3000);
            // The flag is cleared right away, so the bubble does not appear again even if the page
            // closes within the 3 seconds.
            PreferenceUtils.getInstance().putBoolean("key_first_share_claimable_users", false);
        }
        // On a fresh create faceLinkBean is still null, so this returns without changes and the
        // counts are filled by requestInfoResult.
        updateCounts();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to UMShareAPI so that share screens opened from the dialog can report
        // back.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void refreshMessage(List<FaceCommentBean> messages) {
    }

    @Override
    public void loadMoreMessage(List<FaceCommentBean> messages) {
    }

    @Override
    public void requestInfoResult(FaceLinkOtherLabelBean bean) {
        if (bean == null) return;
        this.faceLinkBean = bean;
        avatarView.setImageURI(OssImageUrlBuilder.getThumbnailUrl(bean.getUserAvatar()));
        // A null or empty label list hides the whole label group rather than showing an empty row.
        if (faceLinkBean.getLabelResultList() != null && faceLinkBean.getLabelResultList().size() != 0) {
            labelContainer.updateLabels(faceLinkBean.getLabelResultList());
        } else {
            findViewById(R.id.label_group).setVisibility(View.GONE);
        }
        updateCounts();
        setupUserInfoView();
    }

    @Override
    public void sendMessageResult(boolean success) {

    }

    @Override
    public void likeMysteryManResult(boolean result) {

    }

    @Override
    public void onClick(View v) {
        if (faceLinkBean == null) return;
        // The all-labels view is matched by identity; the other targets are matched by view id or
        // type.
        if (v == allLabelView) {
            ARouter.getInstance()
                    .build("/rainbow/home/userhome/userlabel")
                    .withString("extra_refer_type", "f")
                    .withString("extra_refer_id", faceId)
                    .withString("extra_refer_avatar", faceLinkBean.getUserAvatar())
                    .withSerializable("extra_label_list", faceLinkBean.getLabelResultList())
                    .navigation(allLabelView.getContext());
        } else if (v.getId() == R.id.avatar) {
            RBActivityLauncherUtils.enterAvatarActivity(this, faceLinkBean.getUserAvatar());
        } else if (v.getId() == R.id.cuha_share_bubble) {
            shareBubbleView.setVisibility(View.GONE);
        } else if (v.getId() == R.id.auh_button_share) {
            ShareDialog dialog = ShareDialog.newInstance(this);
            dialog.isShowShareToLanLan(false);
            dialog.setListener(new ShareListener() {
                @Override
                public void onShareItem(int shareTo) {
                    // Checks for null because the helper exists only after requestInfoResult; the
                    // label list is set again just before each share.
                    if (labelShareHelper != null) {
                        labelShareHelper.setOtherLabelList(faceLinkBean, null);
                        labelShareHelper.shareLabelToThird(ClaimableUserHomeActivity.this, shareTo);
                    }
                }
            });
            dialog.show();
            AnalyticsTracker.onEvent(v.getContext(), "mystery_share", null);
        } else if (v instanceof LabelCoverView) {
            ToastUtil.showToast(this, R.string.face_verify_hint);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sets the analytics page name on every resume, including returns from the screens this
        // page opens.
        AnalyticsTracker.updatePageName(this, "Page_LANProfileUnknow");
    }
}
