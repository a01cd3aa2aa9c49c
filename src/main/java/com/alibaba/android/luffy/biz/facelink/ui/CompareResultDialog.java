/*
 * Shows a full-screen dialog comparing the user's face with matched stars, read from the fragment
 * arguments, with one pager page per match plus an age and beauty score. Pages run in reverse list
 * order, so page i shows list entry size-1-i, and the click, share, delete and page-change
 * handlers all map currentIndex through that formula. A second layout, kept off-screen, mirrors
 * the current match and is captured as an image for third-party sharing, while the on-screen
 * compare layout is captured for in-app posting. Long-press deletes the current match both locally
 * and through StarFaceDeletePresenter, and an upward fling dismisses the dialog. Dismissal may
 * show a one-time notice dialog.
 */
package com.alibaba.android.luffy.biz.facelink.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.effectcamera.bean.MediaBean;
import com.alibaba.android.luffy.biz.facelink.model.FaceAttributeBean;
import com.alibaba.android.luffy.biz.facelink.model.FaceLinkPublishBean;
import com.alibaba.android.luffy.biz.facelink.presenter.StarFaceDeletePresenter;
import com.alibaba.android.luffy.biz.offline.AppStateManager;
import com.alibaba.android.luffy.biz.send.PublishRequest;
import com.alibaba.android.luffy.face.adapter.ViewListPagerAdapter;
import com.alibaba.android.luffy.face.AnimationHelper;
import com.alibaba.android.luffy.biz.facelink.event.FaceLinkAgainEvent;
import com.alibaba.android.luffy.facelink.view.CancelListener;
import com.alibaba.android.luffy.tools.ActivityStack;
import com.alibaba.android.luffy.tools.DensityUtil;
import com.alibaba.android.luffy.tools.ImageUtil;
import com.alibaba.android.luffy.tools.OssImageUrlBuilder;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.tools.TextHighlighter;
import com.alibaba.android.luffy.widget.dialog.AppUpdateDialog;
import com.alibaba.android.luffy.share.ShareActionUtil;
import com.alibaba.android.luffy.share.ShareDialog;
import com.alibaba.android.rainbow_data_remote.model.bean.FaceSearchStarBean;
import com.alibaba.android.rainbow_data_remote.model.bean.FaceSearchStarResult;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;
import com.alibaba.android.rainbow_infrastructure.tools.PreferenceUtils;
import com.alibaba.rainbow.commonui.DisplayUtils;
import com.alibaba.rainbow.commonui.view.DotIndicator;
import com.facebook.drawee.view.SimpleDraweeView;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Must be created with arguments holding the keys read in initData, because getArguments() is
 * dereferenced there without a null check.
 */
public class CompareResultDialog extends DialogFragment implements View.OnClickListener, View.OnTouchListener {
    /**
     * Minimum upward travel, in pixels, between the start and end events of a fling before the
     * dialog dismisses. It is compared against raw MotionEvent Y values with no density scaling.
     */
    private static final int SWIPE_DISMISS_DISTANCE = 200;

    /**
     * Region captured as the in-app share image. shareCompareImage toggles the views around it
     * during the capture.
     */
    private View compareLayout;
    /**
     * Shown only while compareLayout is being captured, then set back to INVISIBLE.
     */
    private View shareBgLayout;
    private ImageView closeButton;
    private DotIndicator dotIndicator;
    private TextView dialogTitle;
    private TextView dialogBrief;

    private ViewPager resultViewPager;
    private ViewListPagerAdapter resultPagerAdapter;
    /**
     * Page views in reverse order of starResult's list, so page 0 is the last list entry. A delete
     * removes from both lists, which keeps the size-1-page mapping valid.
     */
    private List<View> resultViews = new ArrayList<>();

    private TextView thirdAge;
    private TextView thirdBeautyScore;
    private TextView thirdTitle;
    private TextView thirdUsername;
    private TextView thirdShareUsername;
    private TextView thirdScore;
    private TextView thirdStarName;
    private SimpleDraweeView thirdAvatar;
    private SimpleDraweeView thirdStarAvatar;
    private LinearLayout thirdScoreLayout;
    private LinearLayout thirdStarLayout;
    /**
     * Off-screen copy of the current result, used only as a share bitmap. Its fields are rebound
     * whenever the current page changes or a match is deleted.
     */
    private View thirdShareLayout;

    /**
     * Matches as delivered in the arguments. initData overwrites the last entry's user picture
     * with remoteFaceUrl, and the long-press delete removes entries from this list in place.
     */
    private FaceSearchStarBean starResult;
    private FaceAttributeBean faceAttribute;

    private String username;
    private String remoteFaceUrl;
    private String faceLinkLabel;
    /**
     * Set when the user taps compare again, which makes onDismiss skip the notice dialog.
     */
    private boolean compareAgain = false;
    private GestureDetector gestureDetector;
    /**
     * Current pager page, not a list index. Convert it with size - 1 - currentIndex before
     * indexing starResult's list.
     */
    private int currentIndex = 0;
    private StarFaceDeletePresenter starPresenter;

    private CancelListener resultCallback;

    /**
     * Builds the in-app post request for the captured image at path. With no matches the post
     * carries the no-star text and the user's remote face URL. Otherwise it describes the match on
     * the current page: with 3 matches on page 0 it reads list entry 3-1-0 = 2. Picture width and
     * height stay 0 when bitmap is null, and age and beauty are set only when faceAttribute
     * exists.
     */
    private PublishRequest buildPublishRequest(int sendType, List<MediaBean> mediaBeans, String path, Bitmap bitmap) {
        PublishRequest.PublishRequestBuilder builder = new PublishRequest.PublishRequestBuilder();
        FaceLinkPublishBean faceLinkPublishBean = new FaceLinkPublishBean();

        builder.setResourceType(1).setSendType(sendType).setMediaList(mediaBeans)
                .setIsAtUser(false).setGotoPage(0);
        faceLinkPublishBean.setStarPostLabel(faceLinkLabel);
        faceLinkPublishBean.setStarPostPicUrl(path);
        if (faceAttribute != null) {
            faceLinkPublishBean.setStarPostFaceAge(faceAttribute.getAge());
            faceLinkPublishBean.setStarPostFaceScore(faceAttribute.getBeauty());
        }
        if (starResult == null || starResult.getStarFacePersonalResults() == null || starResult.getStarFacePersonalResults().size() < 1) {
            // not found star result
            builder.setDefaultText(getString(R.string.compare_self_share_no_star_text));
            faceLinkPublishBean.setStarPostUserPicUrl(remoteFaceUrl);
            faceLinkPublishBean.setStarPostUserName(username);
        } else {
            // found star result
            int size = starResult.getStarFacePersonalResults().size();
            int width = 0;
            int height = 0;
            if (bitmap != null) {
                height = bitmap.getHeight();
                width = bitmap.getWidth();
            }
            // A null entry leaves the default text and match fields unset, so the request carries
            // only the label, picture URL and any face attributes.
            FaceSearchStarResult result = starResult.getStarFacePersonalResults().get(size - 1 - currentIndex);
            if (result != null) {
                builder.setDefaultText(getString(R.string.compare_self_share_has_star_text));
                faceLinkPublishBean.setStarPostPicHeight(height);
                faceLinkPublishBean.setStarPostPicWidth(width);
                faceLinkPublishBean.setStarPostUserPicUrl(result.getUserPic());
                faceLinkPublishBean.setStarPostStarPicUrl(result.getStarAvatar());
                faceLinkPublishBean.setStarPostUserName(username);
                faceLinkPublishBean.setStarPostStarName(result.getStarName());
                faceLinkPublishBean.setStarPostSimilar((float) result.getScore());
            }
        }

        builder.setFaceLinkPublishBean(faceLinkPublishBean);
        return builder.build();
    }

    /**
     * Dismisses on a fling whose end point is more than SWIPE_DISMISS_DISTANCE pixels above its
     * start. Downward or short flings do not dismiss but are still reported as handled.
     */
    private void initGestureDetector() {
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (e1.getY() - e2.getY() > SWIPE_DISMISS_DISTANCE) {
                    dismiss();
                }
                return true;
            }
        });
    }

    /**
     * Must run before initData, whose bindThirdShareContent call writes into these views. The
     * layout is moved one screen width to the right, so it stays out of view yet can still be
     * drawn into a drawing cache for sharing.
     */
    private void bindThirdShareViews(View root) {
        thirdShareLayout = root.findViewById(R.id.self_share_to_third_layout);
        thirdShareLayout.setX(DisplayUtils.getScreenWidthPx());

        thirdTitle = thirdShareLayout.findViewById(R.id.tv_self_share_third_title);
        thirdAvatar = thirdShareLayout.findViewById(R.id.iv_self_share_third_avatar);
        thirdUsername = thirdShareLayout.findViewById(R.id.tv_self_share_third_compare_username);
        thirdScoreLayout = thirdShareLayout.findViewById(R.id.ll_self_share_third_score_layout);
        thirdScore = thirdShareLayout.findViewById(R.id.tv_self_share_third_compare_score);
        thirdStarLayout = thirdShareLayout.findViewById(R.id.ll_self_share_third_star_layout);
        thirdStarAvatar = thirdShareLayout.findViewById(R.id.iv_self_share_third_star_avatar);
        thirdStarName = thirdShareLayout.findViewById(R.id.tv_self_share_third_compare_star_name);
        thirdAge = thirdShareLayout.findViewById(R.id.tv_self_share_third_age);
        thirdBeautyScore = thirdShareLayout.findViewById(R.id.tv_self_share_third_beauty_score);
        thirdShareUsername = thirdShareLayout.findViewById(R.id.tv_share_third_username);
    }

    /**
     * Reads the arguments, builds one page per match (or a single no-match page) and wires up the
     * pager. bindTopViews must come before createResultItemView, because the no-match branch of
     * the latter writes to dialogBrief. The dot indicator is shown only for two or more matches,
     * the same rule shareCompareImage uses when it restores the indicator.
     */
    private void initData(View root) {
        this.username = getArguments().getString("extra_face_link_username");
        this.remoteFaceUrl = getArguments().getString("extra_remote_face_url");
        this.faceLinkLabel = getArguments().getString("extra_face_link_label");
        this.starResult = (FaceSearchStarBean) getArguments().getSerializable("extra_face_link_star_result");
        this.faceAttribute = (FaceAttributeBean) getArguments().getSerializable("extra_face_link_attribute");
        compareLayout = root.findViewById(R.id.ll_self_compare_star_layout);
        shareBgLayout = root.findViewById(R.id.fl_self_share_bg);
        resultViewPager = root.findViewById(R.id.vp_self_star_compare_result);
        dotIndicator = root.findViewById(R.id.circle_point_select_star_result);

        bindTopViews(root);

        if (starResult == null || starResult.getStarFacePersonalResults() == null || starResult.getStarFacePersonalResults().size() <= 0) {
            this.resultViews.add(createResultItemView(null));
            bindThirdShareContent(null);
            dotIndicator.setVisibility(View.INVISIBLE);
        } else {
            int size = starResult.getStarFacePersonalResults().size();
            if (size > 1) {
                dotIndicator.setVisibility(View.VISIBLE);
            } else {
                dotIndicator.setVisibility(View.INVISIBLE);
            }
            // The last list entry, shown on the first page, takes the user's own uploaded face as
            // its user picture. The avatar click and the share request therefore read
            // remoteFaceUrl for that page.
            starResult.getStarFacePersonalResults().get(size - 1).setUserPic(this.remoteFaceUrl);

            // inverse the order of find result face
            for (int i = size - 1; i >= 0; i--) {
                this.resultViews.add(createResultItemView(starResult.getStarFacePersonalResults().get(i)));
            }
            // The share layout starts out matching page 0, which is the last list entry.
            bindThirdShareContent(starResult.getStarFacePersonalResults().get(size - 1));
        }

        resultPagerAdapter = new ViewListPagerAdapter();
        resultPagerAdapter.setViewList(resultViews);
        resultViewPager.setAdapter(resultPagerAdapter);
        // Without this listener, currentIndex would stay at 0 and sharing, avatar taps and deletes
        // would all target the first page.
        resultViewPager.addOnPageChangeListener(pageChangeListener);
        dotIndicator.setCount(resultViews.size());

        root.findViewById(R.id.ll_self_compare_root_view).setOnLongClickListener(longClickListener);

    }

    /**
     * Opens the full-screen image viewer for url with the activity transition animation turned
     * off.
     */
    private void openImage(String url) {
        RBActivityLauncherUtils.enterShowImageActivity(getActivity(), url, false);
        getActivity().overridePendingTransition(0, 0);
    }

    /**
     * Wires the close, share and compare-again buttons plus the swipe and long-press handlers. It
     * also fills in the age and an animated beauty score when attributes are present. setClickable
     * makes the root consume the down event, so it keeps receiving the move and up events that the
     * fling detector in onTouch needs.
     */
    private void bindTopViews(View root) {
        closeButton = root.findViewById(R.id.iv_self_star_close);
        closeButton.setOnClickListener(this);
        dialogTitle = root.findViewById(R.id.tv_dialog_title);
        dialogBrief = root.findViewById(R.id.tv_dialog_brief);
        root.findViewById(R.id.iv_self_star_share).setOnClickListener(this);
        root.findViewById(R.id.iv_self_compare_again).setOnClickListener(this);
        root.findViewById(R.id.fl_self_star_root_view).setOnTouchListener(this);
        root.findViewById(R.id.fl_self_star_root_view).setClickable(true);
        // longClickListener ignores these two buttons by id but still returns true, so a
        // long-press on them does nothing else.
        root.findViewById(R.id.iv_self_star_share).setOnLongClickListener(longClickListener);
        root.findViewById(R.id.iv_self_compare_again).setOnLongClickListener(longClickListener);

        TextView beautyScore = root.findViewById(R.id.tv_self_beauty_score);
        TextView age = root.findViewById(R.id.tv_self_age);

        if (faceAttribute != null) {
            // Counts the displayed score up from 0 to the beauty value over 1000 ms.
            AnimationHelper.RiseNumberAnimation(beautyScore, 0, faceAttribute.getBeauty(), 1000L);
            age.setText(String.valueOf(faceAttribute.getAge()));
        }
    }

    /**
     * Inflates one pager page for starResult, or a no-match page when it is null. The self avatar
     * uses the entry's own user picture if it has one and falls back to remoteFaceUrl. Avatars are
     * requested as circle images 90 dp wide, converted to pixels. Both avatar clicks go to
     * onClick, which looks up the entry by currentIndex rather than by this view.
     */
    private View createResultItemView(FaceSearchStarResult starResult) {
        View itemView = LayoutInflater.from(getContext()).inflate(R.layout.star_compare_result_view, null, false);

        LinearLayout starLayout = itemView.findViewById(R.id.ll_self_star_layout);
        LinearLayout scoreLayout = itemView.findViewById(R.id.ll_self_score_layout);
        SimpleDraweeView selfAvatar = itemView.findViewById(R.id.iv_self_avatar);
        SimpleDraweeView starAvatar = itemView.findViewById(R.id.iv_star_avatar);
        TextView selfScore = itemView.findViewById(R.id.tv_compare_self_score);
        TextView myUsername = itemView.findViewById(R.id.tv_compare_username);
        TextView starName = itemView.findViewById(R.id.tv_compare_star_name);

        selfAvatar.setOnClickListener(this);
        starAvatar.setOnClickListener(this);

        itemView.findViewById(R.id.ll_compare_item_root_view).setOnLongClickListener(longClickListener);
        selfAvatar.setOnLongClickListener(longClickListener);
        starAvatar.setOnLongClickListener(longClickListener);

        myUsername.setText(username);
        if (starResult == null) {
            starLayout.setVisibility(View.GONE);
            scoreLayout.setVisibility(View.GONE);
            // Side effect outside the page: it changes the shared dialogBrief text, which is why
            // bindTopViews has to run first.
            dialogBrief.setText(R.string.compare_other_no_stat_text);
            if (!TextUtils.isEmpty(this.remoteFaceUrl)) {
                selfAvatar.setImageURI(OssImageUrlBuilder.getCircleAvatarUrl(this.remoteFaceUrl, DensityUtil.dip2px(getContext(), 90.0F)));
            }
        } else {
            starLayout.setVisibility(View.VISIBLE);
            scoreLayout.setVisibility(View.VISIBLE);
            starName.setText(starResult.getStarName());
            starAvatar.setImageURI(OssImageUrlBuilder.getCircleAvatarUrl(starResult.getStarAvatar(), DensityUtil.dip2px(getContext(), 90.0F)));
            selfScore.setText(TextHighlighter.getPercentFormat(starResult.getScore(), 2, 1));
            if (TextUtils.isEmpty(starResult.getUserPic())) {
                selfAvatar.setImageURI(OssImageUrlBuilder.getCircleAvatarUrl(this.remoteFaceUrl, DensityUtil.dip2px(getContext(), 90.0F)));
            } else {
                selfAvatar.setImageURI(OssImageUrlBuilder.getCircleAvatarUrl(starResult.getUserPic(), DensityUtil.dip2px(getContext(), 90.0F)));
            }
        }
        return itemView;
    }

    /**
     * Refreshes the off-screen share layout for one match, or for the no-match case when given
     * null. Username, age, beauty and the share caption are set either way. It is called from
     * initData, the page-change listener and after a delete, so the shared image follows the
     * current page.
     */
    private void bindThirdShareContent(FaceSearchStarResult starResult) {
        if (starResult == null) {
            thirdScoreLayout.setVisibility(View.GONE);
            thirdStarLayout.setVisibility(View.GONE);
            thirdAvatar.setImageURI(OssImageUrlBuilder.getCircleAvatarUrl(this.remoteFaceUrl, DensityUtil.dip2px(getContext(), 90.0F)));
            thirdTitle.setText(getString(R.string.compare_self_share_no_star_text));
        } else {
            thirdScoreLayout.setVisibility(View.VISIBLE);
            thirdStarLayout.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(starResult.getUserPic())) {
                thirdAvatar.setImageURI(OssImageUrlBuilder.getCircleAvatarUrl(this.remoteFaceUrl, DensityUtil.dip2px(getContext(), 90.0F)));
            } else {
                thirdAvatar.setImageURI(OssImageUrlBuilder.getCircleAvatarUrl(starResult.getUserPic(), DensityUtil.dip2px(getContext(), 90.0F)));
            }
            thirdTitle.setText(getString(R.string.compare_self_share_has_star_text));
            thirdScore.setText(TextHighlighter.getPercentFormat(starResult.getScore(), 2, 1));
            // Unlike the on-screen page, this star avatar is loaded from the raw URL rather than a
            // circle-avatar URL.
            thirdStarAvatar.setImageURI(starResult.getStarAvatar());
            thirdStarName.setText(starResult.getStarName());
        }
        this.thirdUsername.setText(this.username);
        if (this.faceAttribute != null) {
            this.thirdAge.setText(String.valueOf(this.faceAttribute.getAge()));
            this.thirdBeautyScore.setText(String.format(getString(R.string.self_beauty_percent_text), String.valueOf(this.faceAttribute.getBeauty())));
        }
        thirdShareUsername.setText(String.format(getString(R.string.format_share_third_plat_name), this.username));
    }

    /**
     * Posts the visible comparison in-app. It hides the close button, dots, title and brief, shows
     * the share background, grabs compareLayout's drawing cache, then restores these views. The
     * cache is copied with createBitmap before caching is turned off, because turning it off
     * releases the cached bitmap. The copy is written to a temp file at quality 80 and wrapped in
     * a single MediaBean for the send-edit screen, using the requestCode and sendType chosen in
     * onClick.
     */
    private void shareCompareImage(final int requestCode, final int sendType) {

        closeButton.setVisibility(View.GONE);
        dotIndicator.setVisibility(View.INVISIBLE);
        shareBgLayout.setVisibility(View.VISIBLE);
        dialogTitle.setVisibility(View.GONE);
        dialogBrief.setVisibility(View.GONE);
        compareLayout.setDrawingCacheEnabled(true);
        Bitmap selfShareBitmap = Bitmap.createBitmap(compareLayout.getDrawingCache());
        compareLayout.setDrawingCacheEnabled(false);
        shareBgLayout.setVisibility(View.INVISIBLE);
        dialogTitle.setVisibility(View.VISIBLE);
        dialogBrief.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.VISIBLE);
        // The dots come back only when there are two or more matches, the same rule as in
        // initData.
        if (this.starResult != null && this.starResult.getStarFacePersonalResults() != null && this.starResult.getStarFacePersonalResults().size() > 1)
            dotIndicator.setVisibility(View.VISIBLE);
        if (selfShareBitmap == null)
            return;
        String tempFilePath = ImageUtil.decodeBitmapToFile(getContext(), selfShareBitmap, 80);
        // Stops quietly if the image file could not be written.
        if (TextUtils.isEmpty(tempFilePath))
            return;
        File temp = new File(tempFilePath);
        final MediaBean mediaBean = new MediaBean();
        mediaBean.setPath(tempFilePath);
        mediaBean.setSaved(true);
        mediaBean.setRatio(1);
        mediaBean.setSize((int) temp.length());
        mediaBean.setType(16);
        mediaBean.setMode(5);

        final List<MediaBean> beanList = new ArrayList<>();
        beanList.add(mediaBean);
        RBActivityLauncherUtils.enterSendEditActivity(getActivity(), requestCode, buildPublishRequest(sendType, beanList, tempFilePath, selfShareBitmap));
    }

    /**
     * Shares the off-screen layout to the third-party platform platId. It uses the same
     * drawing-cache copy and temp-file steps as shareCompareImage.
     */
    private void shareThirdPlatImage(final int platId) {
        thirdShareLayout.setDrawingCacheEnabled(true);
        Bitmap bitmap = thirdShareLayout.getDrawingCache();
        if (bitmap == null) {
            return;
        }
        Bitmap shareBitmap = Bitmap.createBitmap(bitmap);
        thirdShareLayout.setDrawingCacheEnabled(false);
        if (shareBitmap == null) {
            return;
        }
        String tempFile = ImageUtil.decodeBitmapToFile(getContext(), shareBitmap, 80);
        if (TextUtils.isEmpty(tempFile)) {
            return;
        }
        ShareActionUtil.shareToThirdPlat(getActivity(), platId, tempFile, true, 0);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sets the dialog's window animation style once the window exists. onResume later sets
        // windowAnimations back to 0.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.star_dialog_animation;
    }

    /**
     * Handles taps on the avatars, close, compare again and share. Avatar taps resolve the match
     * from currentIndex. The self avatar falls back to remoteFaceUrl when there are no matches,
     * and a star-avatar tap with no matches does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_self_avatar:
                if (this.starResult != null && this.starResult.getStarFacePersonalResults() != null && this.starResult.getStarFacePersonalResults().size() > 0) {
                    int size = this.starResult.getStarFacePersonalResults().size();
                    openImage(this.starResult.getStarFacePersonalResults().get(size - 1 - currentIndex).getUserPic());
                } else {
                    openImage(this.remoteFaceUrl);
                }
                break;
            case R.id.iv_star_avatar:
                if (this.starResult != null && this.starResult.getStarFacePersonalResults() != null && this.starResult.getStarFacePersonalResults().size() > 0) {
                    int size = this.starResult.getStarFacePersonalResults().size();
                    openImage(this.starResult.getStarFacePersonalResults().get(size - 1 - currentIndex).getStarAvatar());
                }
                break;
            case R.id.iv_self_star_close:
                AnalyticsTracker.onEvent(getActivity(), "facescan_star_close", null);
                dismiss();
                break;
            case R.id.iv_self_compare_again:
                AnalyticsTracker.onEvent(getActivity(), "facescan_star_again", null);
                AnalyticsTracker.onUTPageClick("Page_LANFaceProfileMy", "star_again");
                // Set before dismiss so that onDismiss sees it and skips the notice.
                compareAgain = true;
                EventBus.getDefault().post(new FaceLinkAgainEvent());
                dismiss();
                break;
            case R.id.iv_self_star_share:
                AnalyticsTracker.onEvent(getActivity(), "facescan_star_share", null);
                final ShareDialog shareDialog = ShareDialog.newInstance(getActivity());
                boolean lowSim = false;
                if (this.starResult != null && this.starResult.getStarFacePersonalResults() != null && this.starResult.getStarFacePersonalResults().size() > 0) {
                    int size = this.starResult.getStarFacePersonalResults().size();
                    // A match counts as low when its score is below 0.65, the float literal
                    // widened to double. For example, score 0.6 gives lowSim true: the in-app
                    // option is hidden, sharing to friends is offered, and request code 19 with
                    // send type 1 is used. A score of 0.8 keeps the defaults with 18 and 0.
                    lowSim = Double.compare(this.starResult.getStarFacePersonalResults().get(size - 1 - currentIndex).getScore(), 0.65f) < 0;
                }
                final int finalRequestCode;
                final int finalSendType;
                if (lowSim) {
                    shareDialog.isShowShareToLanLan(false);
                    shareDialog.isShowShareToFriend(true);
                    finalRequestCode = 19;
                    finalSendType = 1;
                } else {
                    finalRequestCode = 18;
                    finalSendType = 0;
                }
                // Platform 0 means the in-app post through shareCompareImage. Any other value is
                // passed on as a third-party platform id.
                shareDialog.setListener(platform -> {
                    if (platform == 0) {
                        AnalyticsTracker.onEvent(getActivity(), "facescan_star_share_Lanlan", null);
                        AnalyticsTracker.onUTPageClick("Page_LANFaceProfileMy", "star_share_Lan");
                        shareCompareImage(finalRequestCode, finalSendType);
                    } else {
                        shareThirdPlatImage(platform);
                    }
                });
                shareDialog.show();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // setStyle must be called here, before the dialog is created, for the full-screen theme to
        // apply.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_FaceLink_DialogFragment);
    }

    /**
     * Order matters: the share views are bound before initData fills them, and the gesture
     * detector exists before any touch reaches onTouch. The view is inflated with no parent, and
     * container is ignored.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_self_attribute, null, false);
        bindThirdShareViews(result);
        initData(result);
        initGestureDetector();
        starPresenter = new StarFaceDeletePresenter();
        return result;
    }

    /**
     * Runs its work only while the host activity is alive and not finishing. It notifies the
     * cancel listener, calls cancel on the presenter, and may show CompareStarNoticeDialog. The
     * notice flag defaults to true and is saved as false before the dialog is shown. It is left
     * untouched when the user chose compare again, so the notice appears only on the first plain
     * dismissal.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (this.resultCallback != null) {
                this.resultCallback.onCancel(null, null);
            }
            if (this.starPresenter != null)
                starPresenter.cancel();
            boolean showNotice = PreferenceUtils.getInstance().getBoolean("key_is_show_compare_notice_dialog", true);
            if (!compareAgain && showNotice) {
                PreferenceUtils.getInstance().savePreferences("key_is_show_compare_notice_dialog", Boolean.FALSE);
                CompareStarNoticeDialog compareStarNoticeDialog = new CompareStarNoticeDialog();
                compareStarNoticeDialog.show(getActivity().getSupportFragmentManager(), "dialog");
            }
        }
    }

    /**
     * Stretches the dialog window to full screen on every resume and clears the animation style
     * set in onActivityCreated.
     */
    @Override
    public void onResume() {
        if (null != getDialog()) {
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            getDialog().getWindow().getAttributes().windowAnimations = 0;
        }
        super.onResume();
    }

    /**
     * On long-press of anything except the share and compare-again buttons, offers to delete the
     * current match, but only while at least one match exists. The confirm dialog is built on the
     * top activity from ActivityStack; if there is none, the press is reported as not handled. In
     * every other case the listener returns true.
     */
    private View.OnLongClickListener longClickListener = v -> {
        if (v.getId() != R.id.iv_self_compare_again && v.getId() != R.id.iv_self_star_share && starResult != null
                && starResult.getStarFacePersonalResults() != null
                && starResult.getStarFacePersonalResults().size() > 0) {
            Context context = ActivityStack.getInstance().getTopActivity();
            if (context == null)
                return false;

            new AppUpdateDialog.AppUpdateDialogBuilder(context)
                    .setMessage(context.getString(R.string.face_compare_delete_item_text))
                    .setPositiveMessage(context.getString(R.string.sure)).setColorPositive(R.color.main_bar_camera_color)
                    .setPositiveListener((dialog, which) -> {
                        // Nothing is deleted when checkNetworkState(true) returns true.
                        if (AppStateManager.getInstance().checkNetworkState(true))
                            return;
                        int size = starResult.getStarFacePersonalResults().size();
                        // Maps the page to its list entry. Example: with 3 matches, page 2 deletes
                        // list entry 0.
                        int deleteIndex = size - 1 - currentIndex;
                        int nextIndex = size - 1 - currentIndex;
                        // delete star list
                        long starId = starResult.getStarFacePersonalResults().get(deleteIndex).getStarId();
                        // The entry is removed locally and its page view is removed below, so both
                        // lists shrink together and size-1-page stays aligned.
                        starResult.getStarFacePersonalResults().remove(deleteIndex);
                        if (starPresenter != null)
                            starPresenter.DeleteStarFaceList(starId);
                        // update view list
                        resultViews.remove(currentIndex);
                        resultPagerAdapter.setViewList(resultViews);
                        // removeAllViews followed by setAdapter rebuilds every page from the
                        // trimmed list.
                        resultViewPager.removeAllViews();
                        resultViewPager.setAdapter(resultPagerAdapter);
                        // Clamps the index when the last page was deleted. With 3 pages and
                        // currentIndex 2, two pages remain, so currentIndex becomes 1.
                        currentIndex = currentIndex >= resultViews.size() ? resultViews.size() - 1 : currentIndex;
                        resultViewPager.setCurrentItem(currentIndex);
                        if (resultViews.size() == 1) {
                            dotIndicator.setVisibility(View.INVISIBLE);
                        } else {
                            dotIndicator.setCount(resultViews.size());
                            dotIndicator.check(currentIndex);
                        }
                        // Recomputes against the shrunk list. In the example above, 2-1-1 = 0
                        // picks the entry now on page 1. The range check skips the rebind when no
                        // matches remain.
                        nextIndex = starResult.getStarFacePersonalResults().size() - 1 - currentIndex;
                        if (nextIndex >= 0 && nextIndex < starResult.getStarFacePersonalResults().size()) {
                            bindThirdShareContent(starResult.getStarFacePersonalResults().get(nextIndex));
                        }
                        dialog.dismiss();
                        // Deleting the final match also closes the result dialog.
                        if (starResult.getStarFacePersonalResults().size() == 0)
                            dismiss();
                    }).setNegativeMessage(context.getString(R.string.cancel)).setColorPositive(R.color.main_bar_camera_color)
                    .setNegativeListener((dialog, which) -> {
                        dialog.dismiss();
                    }).create().show();
        }
        return true;
    };

    /**
     * Passes every touch on the root to the fling detector and returns whatever the detector
     * reports.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Keeps currentIndex, the share layout and the dots in step with the page on screen.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            currentIndex = position;
            if (starResult != null && starResult.getStarFacePersonalResults() != null) {
                int size = starResult.getStarFacePersonalResults().size();
                bindThirdShareContent(starResult.getStarFacePersonalResults().get(size - 1 - currentIndex));
            }
            dotIndicator.check(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };
    /**
     * Registers the callback that onDismiss invokes with two null arguments.
     */
    public void setListener(CancelListener callback) {
        this.resultCallback = callback;
    }
}
