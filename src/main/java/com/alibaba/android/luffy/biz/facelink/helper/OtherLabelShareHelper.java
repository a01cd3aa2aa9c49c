/*
 * Builds a picture of the impressions others gave a user, then either opens it in the app as a
 * dialog or sends it as an image to a third-party platform. initUserInfoView must run before
 * shareLabelToThird. It looks up the share layout and fills three parallel lists of four label
 * slots, which shareLabelToThird writes into. setOtherLabelList supplies the full label bean and
 * the labels already shown by default, and those defaults are left out of the picture.
 * shareLabelToThird renders the layout to a bitmap, writes it to a file, and hands the file path
 * to ShareActionUtil.
 */
package com.alibaba.android.luffy.biz.facelink.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.facelink.view.CancelListener;
import com.alibaba.android.luffy.biz.facelink.ui.FriendImpressionDialog;
import com.alibaba.android.luffy.biz.home.feed.events.SelectFeedEvent;
import com.alibaba.android.luffy.share.ShareActionUtil;
import com.alibaba.android.luffy.share.ShareCallback;
import com.alibaba.android.luffy.tools.ImageUtil;
import com.alibaba.android.rainbow_data_remote.model.bean.FaceLinkOtherLabelBean;
import com.alibaba.android.rainbow_data_remote.model.bean.LabelResultListBean;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 朋友印象分享功能
 * Class
 */

public class OtherLabelShareHelper {
    private LinearLayout    mShareLabelToThird;
    private String          mFaceUrl;
    private String          mGender;

    /**
     * Parallel lists: index i holds the frame, text and avatar of slot i. Each initUserInfoView
     * call appends four views to each list, so a second call grows them while slots 0 to 3 keep
     * the first views.
     */
    private List<FrameLayout> mShareLabelLayout = new ArrayList<>();
    private List<TextView>  mShareLabelText = new ArrayList<>();
    private List<SimpleDraweeView>  mShareLabelAvatar = new ArrayList<>();

    private FaceLinkOtherLabelBean mOtherLabelBean;
    //印象栏默认显示的数据，用来在分享的时候需要将其排除
    private List<LabelResultListBean> mDefaultList = new ArrayList<>();

    private View mShareView;
    public OtherLabelShareHelper(View shareView, String faceUrl, String gender) {
        this.mShareView = shareView;
        this.mFaceUrl = faceUrl;
        this.mGender = gender;
    }

    /**
     * The default labels are copied into this helper's own list, so later changes to the caller's
     * list don't alter what is excluded. A null list excludes nothing.
     */
    public void setOtherLabelList(FaceLinkOtherLabelBean otherLabelBean, List<LabelResultListBean> defaultList) {
        this.mOtherLabelBean = otherLabelBean;
        this.mDefaultList.clear();
        if (defaultList != null) {
            mDefaultList.addAll(defaultList);
        }
    }

    /**
     * Needs the share view already inflated. Fills the header avatar and the tip texts, and
     * records the four label slots in order.
     */
    public void initUserInfoView() {
        Context context = RBApplication.getInstance().getApplicationContext();
        this.mShareLabelToThird = (LinearLayout) mShareView.findViewById(R.id.ll_other_label_share_layout);
        SimpleDraweeView headerView = (SimpleDraweeView) mShareView.findViewById(R.id.iv_other_label_share_third_avatar);
        TextView firstTipView = (TextView) mShareView.findViewById(R.id.tv_share_label_other_get_tip);
        TextView secondTipView = (TextView) mShareView.findViewById(R.id.tv_share_label_other_download_tip);
        if (!TextUtils.isEmpty(mFaceUrl)) {
            headerView.setImageURI(mFaceUrl);
        }

        // With no gender set, the generic gender string from resources fills the placeholder in
        // both tip formats.
        String genderString = TextUtils.isEmpty(mGender) ? context.getString(R.string.gender_text) : mGender;
        firstTipView.setText(String.format(context.getString(R.string.share_label_other_get_tip), genderString));
        secondTipView.setText(String.format(context.getString(R.string.share_label_other_download_tip), genderString));

        //第一个区域
        FrameLayout layout1 = (FrameLayout) mShareView.findViewById(R.id.fl_other_label_share_third_label1);
        FrameLayout layout2 = (FrameLayout) mShareView.findViewById(R.id.fl_other_label_share_third_label2);
        FrameLayout layout3 = (FrameLayout) mShareView.findViewById(R.id.fl_other_label_share_third_label3);
        FrameLayout layout4 = (FrameLayout) mShareView.findViewById(R.id.fl_other_label_share_third_label4);

        mShareLabelLayout.add(layout1);
        mShareLabelLayout.add(layout2);
        mShareLabelLayout.add(layout3);
        mShareLabelLayout.add(layout4);

        //标签区域
        TextView labelView1 = (TextView) mShareView.findViewById(R.id.tv_other_label_share_third_label1);
        TextView labelView2 = (TextView) mShareView.findViewById(R.id.tv_other_label_share_third_label2);
        TextView labelView3 = (TextView) mShareView.findViewById(R.id.tv_other_label_share_third_label3);
        TextView labelView4 = (TextView) mShareView.findViewById(R.id.tv_other_label_share_third_label4);

        mShareLabelText.add(labelView1);
        mShareLabelText.add(labelView2);
        mShareLabelText.add(labelView3);
        mShareLabelText.add(labelView4);

        //头像区域
        SimpleDraweeView labelHeaderView1 = (SimpleDraweeView) mShareView.findViewById(R.id.iv_other_label_share_third_label_avatar1);
        SimpleDraweeView labelHeaderView2 = (SimpleDraweeView) mShareView.findViewById(R.id.iv_other_label_share_third_label_avatar2);
        SimpleDraweeView labelHeaderView3 = (SimpleDraweeView) mShareView.findViewById(R.id.iv_other_label_share_third_label_avatar3);
        SimpleDraweeView labelHeaderView4 = (SimpleDraweeView) mShareView.findViewById(R.id.iv_other_label_share_third_label_avatar4);

        mShareLabelAvatar.add(labelHeaderView1);
        mShareLabelAvatar.add(labelHeaderView2);
        mShareLabelAvatar.add(labelHeaderView3);
        mShareLabelAvatar.add(labelHeaderView4);
    }

    //分享到兰兰，并且显示弹框，弹框取消后activity需要finish
    public void shareLabelToLanLan(final FragmentActivity activity, String uid, List<LabelResultListBean> labelBeans) {
        // Without a label bean from setOtherLabelList, a new one is created. The face url, uid and
        // stranger name are written onto it, and it is passed with labelBeans to
        // FriendImpressionDialog under refer type "f".
        if (mOtherLabelBean == null) {
            mOtherLabelBean = new FaceLinkOtherLabelBean();
        }
        mOtherLabelBean.setUserAvatar(mFaceUrl);
        mOtherLabelBean.setUid(uid);
        mOtherLabelBean.setUserName(activity.getString(R.string.face_link_impression_stranger_text));
        //需要弹框，赋值数据
        FriendImpressionDialog orgDialog = new FriendImpressionDialog();
        Bundle bundle = new Bundle();
        bundle.putString("extra_add_label_refer_type", "f");
        bundle.putSerializable("extra_friend_impression_label_bean", mOtherLabelBean);
        // The cast requires labelBeans to be an ArrayList or null; any other List type throws
        // ClassCastException here.
        bundle.putSerializable("extra_friend_impression_label_list", (java.util.ArrayList) labelBeans);
        orgDialog.setArguments(bundle);
        // Cancelling the dialog first posts a SelectFeedEvent on the default EventBus, then
        // finishes the activity.
        orgDialog.setListener(new CancelListener() {
            @Override
            public void onCancel(String oriPage, String tarPage) {
                EventBus.getDefault().post(new SelectFeedEvent());
                activity.finish();
            }
        });
        orgDialog.show(activity.getSupportFragmentManager(), "dialog");
    }

    /**
     * 分享图片到第三方
     * @param platForm
     */
    public void shareLabelToThird(Activity activity, int platForm) {
        //先去除默认显示的印象
        int labelViewSize = 4;
        // Slots are filled only when labels exist. The list is copied, and for each default label
        // the first equal entry is removed, so the bean's own list is untouched. At most four
        // labels are shown. For example, 6 labels with 1 default leaves 5, and slots 0 to 3 get
        // the first four. With only 2 left, slots 2 and 3 are not touched and keep their earlier
        // visibility and content.
        if (mOtherLabelBean != null && mOtherLabelBean.getLabelResultList() != null
                && mOtherLabelBean.getLabelResultList().size() > 0) {
            List<LabelResultListBean> labels = new ArrayList<>();
            labels.addAll(mOtherLabelBean.getLabelResultList());
            //将默认显示的数据从labels中删除
            if (mDefaultList != null && mDefaultList.size() > 0) {
                for (int i = 0; i < mDefaultList.size(); i ++) {
                    labels.remove(mDefaultList.get(i));
                }
            }
            if (labels.size() <= labelViewSize) {
                labelViewSize = labels.size();
            }
            for (int m = 0; m < labelViewSize; m ++) {
                LabelResultListBean labelBean = labels.get(m);
                mShareLabelLayout.get(m).setVisibility(View.VISIBLE);
                SimpleDraweeView draweeView = mShareLabelAvatar.get(m);
                draweeView.setImageURI(labelBean.getAvatar());
                TextView textView = mShareLabelText.get(m);
                // A count above 1 is shown after the label, as in label(3); a single like shows
                // the label alone.
                if (labelBean.getCount() > 1) {
                    textView.setText(labelBean.getLabel() + "(" + labelBean.getCount() + ")");
                }else {
                    textView.setText(labelBean.getLabel());
                }
            }
        }
        // The drawing cache captures the layout as a bitmap. A copy is made before the cache is
        // disabled, because disabling it discards the cached bitmap returned by getDrawingCache.
        mShareLabelToThird.setDrawingCacheEnabled(true);
        Bitmap bitmap = mShareLabelToThird.getDrawingCache();
        if (bitmap != null) {
            Bitmap shareBitmap = Bitmap.createBitmap(bitmap);
            mShareLabelToThird.setDrawingCacheEnabled(false);
            if (shareBitmap != null) {
                Context context = RBApplication.getInstance().getApplicationContext();
                // Sharing starts only after the picture is written and a non-empty path comes
                // back. The same path is given for both image arguments.
                String pngPicPath = ImageUtil.decodeBitmapToFile(context, shareBitmap, 80);
                if (!TextUtils.isEmpty(pngPicPath)) {
                    //保存好图片后，才可以调用分享到第三方
                    ShareActionUtil.shareImage(activity, "", pngPicPath, pngPicPath,
                            ShareActionUtil.getPlatFor(platForm), new ShareCallback() {
                                // All four callbacks are empty, so the share's outcome is not
                                // acted on here.
                                @Override
                                public void onSuccessShare() {
                                }

                                @Override
                                public void onErrorShare(Throwable throwable) {

                                }

                                @Override
                                public void onCancelShare() {

                                }

                                @Override
                                public void onStartShare() {

                                }
                            });
                }
            }
        }
    }
}
