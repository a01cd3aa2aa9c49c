/*
 * Prepares and shares another user's impression labels. initUserInfoView must run first, because
 * it binds the share card views and fills the four parallel slot lists that shareLabelToThird
 * indexes by position. setOtherLabelList stores the user's label bean and the labels already
 * chosen. shareLabelToThird fills the slots with up to four labels not among those chosen, renders
 * the card layout to a bitmap, writes it to a file and passes the path to the share utility.
 * shareLabelToLanLan instead opens an in-app dialog seeded with the same bean.
 */
package com.alibaba.android.luffy.face;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.facelink.ui.FriendImpressionDialog;
import com.alibaba.android.luffy.biz.home.feed.event.SelectItemState;
import com.alibaba.android.luffy.facelink.stub.ImpressionSentEvent;
import com.alibaba.android.luffy.share.ShareActionUtil;
import com.alibaba.android.luffy.share.ShareCallback;
import com.alibaba.android.luffy.tools.ImageUtil;
import com.alibaba.android.rainbow_data_remote.model.bean.FaceLinkOtherLabelBean;
import com.alibaba.android.rainbow_data_remote.model.bean.LabelResultListBean;
import com.facebook.drawee.view.SimpleDraweeView;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class LabelShareHelper {
    private View rootView;
    private String avatarUrl;
    private String userName;
    private LinearLayout labelLayout;
    /**
     * These lists run in parallel: index i in labelFrames, labelTexts and labelAvatars belongs to
     * the same card slot, in layout order 1 to 4.
     */
    private List<FrameLayout> labelFrames = new ArrayList<>();
    private List<TextView> labelTexts = new ArrayList<>();
    private List<SimpleDraweeView> labelAvatars = new ArrayList<>();
    /**
     * Labels already chosen; shareLabelToThird leaves them off the card.
     */
    private List<LabelResultListBean> selectedLabels = new ArrayList<>();
    private FaceLinkOtherLabelBean otherLabelBean;

    public LabelShareHelper(View rootView, String avatarUrl, String userName) {
        this.rootView = rootView;
        this.avatarUrl = avatarUrl;
        this.userName = userName;
    }


    public void initUserInfoView() {
        Context context = RBApplication.getInstance().getApplicationContext();
        labelLayout = (LinearLayout) rootView.findViewById(R.id.ll_other_label_share_layout);
        SimpleDraweeView thirdAvatar = (SimpleDraweeView) rootView.findViewById(R.id.iv_other_label_share_third_avatar);
        TextView otherShareName = (TextView) rootView.findViewById(R.id.tv_share_label_other_get_tip);
        TextView shareLabelInVite = (TextView) rootView.findViewById(R.id.tv_share_label_other_download_tip);
        // An empty avatar URL leaves the avatar view showing whatever it already had.
        if (!TextUtils.isEmpty(avatarUrl)) {
            thirdAvatar.setImageURI(avatarUrl);
        }

        // Both tip strings are format strings filled with the gender_text resource.
        String gender = context.getString(R.string.gender_text);
        otherShareName.setText(String.format(context.getString(R.string.share_label_other_get_tip), gender));
        shareLabelInVite.setText(String.format(context.getString(R.string.share_label_other_download_tip), gender));


        FrameLayout labelFrame1 = (FrameLayout) rootView.findViewById(R.id.fl_other_label_share_third_label1);
        FrameLayout labelFrame2 = (FrameLayout) rootView.findViewById(R.id.fl_other_label_share_third_label2);
        FrameLayout labelFrame3 = (FrameLayout) rootView.findViewById(R.id.fl_other_label_share_third_label3);
        FrameLayout labelFrame4 = (FrameLayout) rootView.findViewById(R.id.fl_other_label_share_third_label4);
        labelFrames.add(labelFrame1);
        labelFrames.add(labelFrame2);
        labelFrames.add(labelFrame3);
        labelFrames.add(labelFrame4);

        TextView labelText1 = (TextView) rootView.findViewById(R.id.tv_other_label_share_third_label1);
        TextView labelText2 = (TextView) rootView.findViewById(R.id.tv_other_label_share_third_label2);
        TextView labelText3 = (TextView) rootView.findViewById(R.id.tv_other_label_share_third_label3);
        TextView labelText4 = (TextView) rootView.findViewById(R.id.tv_other_label_share_third_label4);
        labelTexts.add(labelText1);
        labelTexts.add(labelText2);
        labelTexts.add(labelText3);
        labelTexts.add(labelText4);
        SimpleDraweeView avatar1 = (SimpleDraweeView) rootView.findViewById(R.id.iv_other_label_share_third_label_avatar1);
        SimpleDraweeView avatar2 = (SimpleDraweeView) rootView.findViewById(R.id.iv_other_label_share_third_label_avatar2);
        SimpleDraweeView avatar3 = (SimpleDraweeView) rootView.findViewById(R.id.iv_other_label_share_third_label_avatar3);
        SimpleDraweeView avatar4 = (SimpleDraweeView) rootView.findViewById(R.id.iv_other_label_share_third_label_avatar4);
        labelAvatars.add(avatar1);
        labelAvatars.add(avatar2);
        labelAvatars.add(avatar3);
        labelAvatars.add(avatar4);
    }


    /**
     * Copies labelResults into the helper's own list, so later changes to the caller's list have
     * no effect here. Null leaves the selection empty.
     */
    public void setOtherLabelList(FaceLinkOtherLabelBean otherLabelBean, List<LabelResultListBean> labelResults) {
        this.otherLabelBean = otherLabelBean;
        selectedLabels.clear();
        if (labelResults != null) {
            selectedLabels.addAll(labelResults);
        }
    }

    /**
     * Writes avatarUrl, uid and a gender-based placeholder name into the stored bean, creating the
     * bean if setOtherLabelList never supplied one, then shows the impression dialog with the bean
     * and data as arguments. data must be an ArrayList or null, because it is cast for
     * putSerializable.
     */
    public void shareLabelToLanLan(FragmentActivity activity, String uid, List<LabelResultListBean> data, boolean faceLinkIsLighted) {
        if (otherLabelBean == null) {
            otherLabelBean = new FaceLinkOtherLabelBean();
        }
        otherLabelBean.setUserAvatar(avatarUrl);
        otherLabelBean.setUid(uid);
        otherLabelBean.setUserName(activity.getString(R.string.unregister_user_gender));
        FriendImpressionDialog sendImpressionDialog = new FriendImpressionDialog();
        Bundle bundle = new Bundle();
        bundle.putString("extra_add_label_refer_type", "f");
        bundle.putBoolean("extra_face_link_is_lighted", faceLinkIsLighted);
        bundle.putSerializable("extra_friend_impression_label_bean", otherLabelBean);
        bundle.putSerializable("extra_friend_impression_label_list", (ArrayList)data);
        sendImpressionDialog.setArguments(bundle);
        // Once an impression is sent, two events are posted on the default EventBus and the
        // hosting activity is finished.
        sendImpressionDialog.setListener((message, avatar) -> {
            EventBus.getDefault().post(new ImpressionSentEvent());
            EventBus.getDefault().post(new SelectItemState(0));
            activity.finish();
        });
        sendImpressionDialog.show(activity.getSupportFragmentManager(), "dialog");
    }

    /**
     * The card is still captured and shared when there are no labels to fill in; the slots then
     * keep their earlier state.
     */
    public void shareLabelToThird(final Activity activity, final int usage) {

        if (otherLabelBean != null && otherLabelBean.getLabelResultList() != null && otherLabelBean.getLabelResultList().size() > 0) {
            List<LabelResultListBean> newSelectLabels = new ArrayList<>();

            newSelectLabels.addAll(otherLabelBean.getLabelResultList());

            // remove the selected labels
            if (selectedLabels != null && selectedLabels.size() > 0) {
                for (int i = 0; i < selectedLabels.size(); i++) {
                    // remove matches by equals and drops one matching entry for each selected
                    // label.
                    newSelectLabels.remove(selectedLabels.get(i));
                }
            }

            // There are only four slots. Six labels with one selected leaves five, so the first
            // four are shown and the fifth is skipped. Slots beyond count are not hidden here, so
            // they keep any visibility set earlier.
            int count = newSelectLabels.size() > 4 ? 4 : newSelectLabels.size();
            for (int i = 0; i < count; i++) {
                LabelResultListBean item = newSelectLabels.get(i);
                labelFrames.get(i).setVisibility(View.VISIBLE);
                labelAvatars.get(i).setImageURI(item.getAvatar());
                TextView text = labelTexts.get(i);
                // A count above 1 is added after the label, so a label with count 3 reads
                // label(3).
                if (item.getCount() > 1) {
                    text.setText(item.getLabel() + "(" + item.getCount() + ")");
                } else {
                    text.setText(item.getLabel());
                }
            }
        }
        // The drawing cache renders the layout into a bitmap; a null result means nothing was
        // drawn, and sharing is skipped.
        labelLayout.setDrawingCacheEnabled(true);
        Bitmap drawingCache = labelLayout.getDrawingCache();
        if (drawingCache == null) {
            return;
        }
        // The cache is copied before it is disabled, because disabling it releases the cached
        // bitmap.
        Bitmap bitmap = Bitmap.createBitmap(drawingCache);

        labelLayout.setDrawingCacheEnabled(false);
        if (bitmap == null) {
            return;
        }
        Context context = RBApplication.getInstance().getApplicationContext();
        // An empty returned path ends the method without sharing.
        final String shareImagePath = ImageUtil.decodeBitmapToFile(context, bitmap, 80);
        if (TextUtils.isEmpty(shareImagePath)) {
            return;
        }
        // The same path is passed as both image arguments, and usage picks the target platform
        // through getPlatFor. The share callbacks take no action.
        ShareActionUtil.shareImage(activity, "", shareImagePath, shareImagePath,
                ShareActionUtil.getPlatFor(usage), new ShareCallback() {
                    @Override
                    public void onStartShare() {

                    }

                    @Override
                    public void onSuccessShare() {

                    }

                    @Override
                    public void onErrorShare(Throwable throwable) {

                    }

                    @Override
                    public void onCancelShare() {

                    }
                });
    }
}
