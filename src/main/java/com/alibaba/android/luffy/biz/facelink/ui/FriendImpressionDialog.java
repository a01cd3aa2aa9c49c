/*
 * Full-screen dialog fragment that shows a user's avatar, name and impression labels, and turns
 * that card into a post or a shared image. onCreateView reads the arguments first, because every
 * setup step after it renders labelBean, labelList and isLighted. It fills a copy of the card
 * placed off-screen for third-party sharing, then the visible card and its labels. The share
 * button captures the visible card to a file, wraps it in a media item and opens the send editor
 * with a publish request. shareImpressionImage instead captures the off-screen copy and either
 * saves it to the gallery or hands it to the share helper. Every dismissal reaches onDismiss,
 * which notifies the cancel listener.
 */
package com.alibaba.android.luffy.biz.facelink.ui;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.effectcamera.bean.MediaBean;
import com.alibaba.android.luffy.biz.effectcamera.utils.FileUtils;
import com.alibaba.android.luffy.biz.effectcamera.utils.MediaEditUtils;
import com.alibaba.android.luffy.biz.facelink.model.FaceLinkPublishBean;
import com.alibaba.android.luffy.biz.send.PublishRequest;
import com.alibaba.android.luffy.facelink.view.CancelListener;
import com.alibaba.android.luffy.share.ShareActionUtil;
import com.alibaba.android.luffy.tools.ImageUtil;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.luffy.widget.dialog.BottomLoadingDialog;
import com.alibaba.android.rainbow_data_remote.model.bean.FaceLinkOtherLabelBean;
import com.alibaba.android.rainbow_data_remote.model.bean.LabelResultListBean;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;
import com.alibaba.rainbow.commonui.DisplayUtils;
import com.alibaba.rainbow.commonui.view.UserLabelLayout;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class FriendImpressionDialog extends DialogFragment {

    private View          friendImpressionLayout;
    private TextView      thirdUsernameView;
    private UserLabelLayout thirdLabelLayout;
    private UserLabelLayout impressionLabelLayout;
    private View          thirdShareView;
    private SimpleDraweeView thirdAvatarView;
    private TextView      thirdShareUsernameView;
    private SimpleDraweeView avatarView;
    private View          closeView;
    private int           shareWidth;
    private int           shareHeight;
    private String        sharePath;
    private CancelListener listener;
    private View          bgView;
    private View          briefLabelLayout;
    private List<LabelResultListBean> labelList;
    private View          groupView;
    private View          usernameGroupView;
    private boolean       isLighted;
    private String        referType;
    private FaceLinkOtherLabelBean labelBean;

    /**
     * Request code 18 becomes the requestCode of the send-editor launch, and send type 0 goes into
     * the publish request.
     */
    private View.OnClickListener shareClickListener = v -> {
        AnalyticsTracker.onEvent(getContext(), "Facescan_share_impression", null);
        publishImpression(18, 0);
    };

    /**
     * The card is restyled only for the snapshot and then restored. Pivot values are in pixels, so
     * 0.5 puts the pivot at the top-left corner. Scaling to 0.8 and shifting right by 0.1 of the
     * width centres the group: a 1000px group shrinks to 800px from its left edge, then moves
     * 100px, leaving 100px on each side. The group also moves down 17.5% of its height, and the
     * avatar and name move down 40dp.
     */
    private String captureShareBitmap() {
        bgView.setVisibility(View.VISIBLE);
        briefLabelLayout.setVisibility(View.GONE);
        groupView.setPivotX(0.5f);
        groupView.setPivotY(0.5f);
        groupView.setScaleX(0.8f);
        groupView.setScaleY(0.8f);
        groupView.setTranslationX(groupView.getWidth() * 0.1f);
        groupView.setTranslationY(groupView.getHeight() * 0.175f);
        avatarView.setTranslationY(DisplayUtils.dp2px(40));
        usernameGroupView.setTranslationY(DisplayUtils.dp2px(40));

        friendImpressionLayout.setDrawingCacheEnabled(true);
        Bitmap bitmap = friendImpressionLayout.getDrawingCache();
        // The top 70dp is cropped off: with a 2000px cache and 70dp equal to 210px, the share
        // bitmap is 1790px tall at full width.
        int statusBarHeight = DisplayUtils.dp2px(70);
        Bitmap shareBitmap = Bitmap.createBitmap(bitmap, 0, statusBarHeight, bitmap.getWidth(), bitmap.getHeight() - statusBarHeight);
        friendImpressionLayout.setDrawingCacheEnabled(false);
        groupView.setScaleX(1);
        groupView.setScaleY(1);
        groupView.setTranslationX(0);
        groupView.setTranslationY(0);
        avatarView.setTranslationY(0);
        usernameGroupView.setTranslationY(0);
        briefLabelLayout.setVisibility(View.VISIBLE);
        bgView.setVisibility(View.INVISIBLE);
        // The layout background is cleared after the capture and is not put back, so the card has
        // no background drawable from then on.
        friendImpressionLayout.setBackgroundResource(0);

        if (shareBitmap == null) {
            return null;
        }
        // The cropped size is recorded only when a bitmap exists.
        shareWidth = shareBitmap.getWidth();
        shareHeight = shareBitmap.getHeight();
        // The file is written at quality 100; publishImpression stops if the returned path is null
        // or empty.
        return ImageUtil.decodeBitmapToFile(getContext(),
            shareBitmap, 100);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // setStyle takes effect only before the dialog is created, so it is called in onCreate.
        setStyle(STYLE_NORMAL, R.style.Theme_FriendImpression_DialogFragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_friend_impression, null, false);
        // Must run before the setup calls, which all read the fields it fills.
        readArguments();
        setupThirdShareView(v);
        setupFriendImpressionViews(v);
        setupImpressionLabels(v);
        return v;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Any dismissal, including the close button, is reported as a cancel with null arguments.
        if (listener != null) {
            listener.onCancel(null, null);
        }
    }

    @Override
    public void onResume() {
        // Stretches the dialog window to fill the screen each time the fragment resumes, after the
        // dialog exists.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        super.onResume();
    }

    public void setListener(CancelListener cancelListener) {
        this.listener = cancelListener;
    }

    /**
     * Expects arguments to be set on the fragment. A missing lighted flag defaults to true, which
     * hides the face-light image and uses the friend-impression share text.
     */
    private void readArguments() {
        referType = getArguments().getString("extra_add_label_refer_type");
        labelBean = (FaceLinkOtherLabelBean) getArguments().getSerializable("extra_friend_impression_label_bean");
        labelList = (List<LabelResultListBean>) getArguments().getSerializable("extra_friend_impression_label_list");
        isLighted = getArguments().getBoolean("extra_face_link_is_lighted", true);
    }

    private void setupImpressionLabels(View parent) {
        impressionLabelLayout = parent.findViewById(R.id.impression_label_layout);
        impressionLabelLayout.setMaxLines(2);
        impressionLabelLayout.setShowCount(false);
        impressionLabelLayout.setTextMinWidth(DisplayUtils.dp2px(48));
        impressionLabelLayout.setTextHeight(getContext().getResources()
                .getDimensionPixelSize(R.dimen.impression_dialog_label_height));
        impressionLabelLayout.setTextBackground(UserLabelLayout.UNSET_VALUE, UserLabelLayout.UNSET_VALUE);
        impressionLabelLayout.setMarginBottom(getContext().getResources()
                .getDimensionPixelSize(R.dimen.face_label_margin_bottom));
        impressionLabelLayout.setTextSize(11);
        impressionLabelLayout.setTextColor(Color.WHITE, Color.WHITE);
        impressionLabelLayout.setTextStyleBold(true);

        // With a null list or fewer than two labels, the right margin drops to 0; the list, even
        // if null, is still passed to updateLabelDatas.
        if (labelList == null || labelList.size() < 2) {
            impressionLabelLayout.setMarginRight(0);
        }
        impressionLabelLayout.updateLabelDatas(labelList);
    }

    private void setupThirdShareView(View parent) {
        thirdShareView = parent.findViewById(R.id.include_impression_third_share);
        // Placing the copy at the screen width puts it just past the right edge, so it is laid out
        // and can be drawn into a cache without being seen.
        thirdShareView.setX(DisplayUtils.getScreenWidthPx());
        thirdAvatarView = thirdShareView.findViewById(R.id.iv_third_impression_avatar);
        thirdUsernameView = thirdShareView.findViewById(R.id.tv_third_impression_username);
        thirdLabelLayout = thirdShareView.findViewById(R.id.third_impression_label_layout);
        thirdShareUsernameView = thirdShareView.findViewById(R.id.tv_third_share_third_username);

        // Styled the same as the visible label layout so the shared image matches the on-screen
        // labels.
        thirdLabelLayout.setMaxLines(2);
        thirdLabelLayout.setShowCount(false);
        thirdLabelLayout.setTextMinWidth(DisplayUtils.dp2px(48));
        thirdLabelLayout.setTextHeight(getContext().getResources()
                .getDimensionPixelSize(R.dimen.impression_dialog_label_height));
        thirdLabelLayout.setTextBackground(UserLabelLayout.UNSET_VALUE, UserLabelLayout.UNSET_VALUE);
        thirdLabelLayout.setMarginBottom(getContext().getResources()
                .getDimensionPixelSize(R.dimen.face_label_margin_bottom));
        thirdLabelLayout.setTextSize(11);
        thirdLabelLayout.setTextColor(Color.WHITE, Color.WHITE);
        thirdLabelLayout.setTextStyleBold(true);

        bindThirdShareData();
    }

    private void setupFriendImpressionViews(View parent) {
        friendImpressionLayout = parent.findViewById(R.id.fl_friend_impression_layout);
        groupView = parent.findViewById(R.id.fl_friend_impression_group);
        briefLabelLayout = parent.findViewById(R.id.impression_label_layout_brief);
        bgView = parent.findViewById(R.id.fl_friend_impression_bg);
        avatarView = parent.findViewById(R.id.iv_impression_avatar);
        usernameGroupView = parent.findViewById(R.id.tv_impression_username_group);
        TextView usernameView = parent.findViewById(R.id.tv_impression_username);
        ImageView faceLightView = parent.findViewById(R.id.iv_impression_face_light);
        TextView shareButtonTextView = parent.findViewById(R.id.tv_friend_impression_share);

        // An unlit face shows the face-light image and the face-light share text; a lit one hides
        // the image and uses the friend-impression text.
        if (!isLighted) {
            faceLightView.setVisibility(View.VISIBLE);
            shareButtonTextView.setText(getResources().getString(R.string.face_link_face_light_share_button_text));
        } else {
            faceLightView.setVisibility(View.GONE);
            shareButtonTextView.setText(getResources().getString(R.string.face_link_friend_impression_share_button_text));
        }

        // Without a label bean, the avatar and name keep whatever the layout gives them.
        if (labelBean != null) {
            avatarView.setImageURI(labelBean.getUserAvatar());
            usernameView.setText(labelBean.getUserName());
        }

        closeView = parent.findViewById(R.id.tv_impression_close);
        closeView.setOnClickListener(v -> {
            AnalyticsTracker.onEvent(getContext(), "Facescan_share_impression_ignore", null);
            dismiss();
        });
        parent.findViewById(R.id.fl_friend_impression_share).setOnClickListener(shareClickListener);
    }

    private void bindThirdShareData() {
        if (labelBean != null) {
            thirdAvatarView.setImageURI(labelBean.getUserAvatar());
            thirdUsernameView.setText(labelBean.getUserName());
        }
        // The caption inserts the signed-in user's name from UserManager into the share-name
        // format string.
        thirdShareUsernameView.setText(String.format(
            getString(R.string.format_share_third_plat_name), UserManager.getInstance().getUserName()));
        thirdLabelLayout.updateLabelDatas(labelList);
    }

    private void publishImpression(int requestCode, int sendType) {
        // The capture comes first because the media item and its dimensions both come from the
        // file it writes; an empty path ends the flow with nothing launched.
        String imagePath = sharePath = captureShareBitmap();
        if (TextUtils.isEmpty(imagePath)) {
            return;
        }
        File imageFile = new File(sharePath);
        MediaBean mediaBean = new MediaBean();
        mediaBean.setPath(imagePath);
        mediaBean.setSaved(true);
        mediaBean
                .setRatio(1);
        // The size is the file length in bytes, cast to int.
        mediaBean.setSize((int) imageFile.length());
        mediaBean.setType(16);
        mediaBean.setMode(0);

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decoding fills outWidth and outHeight without loading pixels; if the file
        // cannot be opened, the width and height are never set on the media item.
        options.inJustDecodeBounds = true;
        try {
            BitmapFactory.decodeStream(new FileInputStream(imageFile), null, options);
            mediaBean.setWidth(options.outWidth);
            mediaBean.setHeight(options.outHeight);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        List<MediaBean> mediaBeans = new ArrayList<>();
        mediaBeans.add(mediaBean);

        int resourceType;
        String defaultText = "";
        String starAtUserId;
        String starAtUserName = "";
        // Refer type "u" mentions the user by id and name, adds no default text and uses resource
        // type 7. Any other value mentions the user by id only, adds the default impression text,
        // and uses 8 when lit or 9 when not.
        if (referType.equals("u")) {
            resourceType = 7;
            starAtUserName = labelBean.getUserName();
            starAtUserId = String.valueOf(labelBean.getUid());
            defaultText = "";
        } else {
            starAtUserId = String.valueOf(labelBean.getUid());
            defaultText = getString(R.string.face_impression_default_text);
            resourceType = isLighted ? 8 : 9;
        }

        FaceLinkPublishBean bean = new FaceLinkPublishBean();
        bean.setStarAtUserId(starAtUserId);
        bean.setStarAtUserName(starAtUserName);
        // The refer id is always the bean's uid, the same value used as the mentioned user id.
        bean.setImpressionReferId(String.valueOf(labelBean.getUid()));
        PublishRequest.PublishRequestBuilder builder = new PublishRequest.PublishRequestBuilder();
        builder.setSendType(sendType)
                .setResourceType(resourceType)
                .setDefaultText(defaultText)
                .setMediaList(mediaBeans)
                .setFaceLinkPublishBean(bean);
        // Launches the send editor for a result with the given request code; this method does not
        // dismiss the dialog.
        RBActivityLauncherUtils.enterSendEditActivity(getActivity(), requestCode, builder.build());
    }

    /**
     * Captures the off-screen copy and writes it at quality 80. Type 8 adds a watermark, saves the
     * result to the gallery and shows a saved message that closes after 1500 ms. Any other type is
     * passed to shareToThirdPlat as the platform type.
     */
    private void shareImpressionImage(int type) {
        thirdShareView.setDrawingCacheEnabled(true);
        Bitmap thirdShareBitmap = thirdShareView.getDrawingCache();
        if (thirdShareBitmap == null) {
            return;
        }
        // The cached bitmap is copied before the cache is disabled, because disabling the cache
        // can release the bitmap it holds.
        final Bitmap shareBitmap = Bitmap.createBitmap(thirdShareBitmap);
        thirdShareView.setDrawingCacheEnabled(false);

        if (shareBitmap == null) {
            return;
        }
        final String imagePath = ImageUtil.decodeBitmapToFile(getContext(), shareBitmap, 80);
        if (TextUtils.isEmpty(imagePath)) {
            return;
        }
        if (type == 8) {
            BottomLoadingDialog loadingDialog = new BottomLoadingDialog.Builder(getActivity()).Build();
            // The handler posts the loading-dialog updates onto the main looper, whatever thread
            // the watermark callback runs on.
            final Handler handler = new Handler(getActivity().getMainLooper());
            loadingDialog.show();
            MediaEditUtils.addWaterMarkToImage(imagePath, null, true,
                    null, null, (resultPath, isGif) -> {
                        FileUtils.saveMediaToSystemGallery(new File(resultPath),
                                "image/jpeg");

                        handler.post(() -> {
                            loadingDialog.setText(R.string.saved_gallery);
                            loadingDialog.setProgressVisible(false);
                            loadingDialog.dismiss(1500);
                        });
                    });
        } else {
            ShareActionUtil.shareToThirdPlat(getActivity(), "", type,
                    imagePath, false, 1, false, false);
        }
    }
}
