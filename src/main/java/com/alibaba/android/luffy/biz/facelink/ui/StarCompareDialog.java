/*
 * Shows star-lookalike comparison results for a face in a full-screen dialog fragment. Each result
 * becomes one ViewPager page with a dot indicator, and an off-screen card mirrors the selected
 * result so it can be captured as an image for sharing. Pages are added in reverse list order, so
 * page p maps to list element size - 1 - p in every lookup. The share button either opens a
 * chooser that posts through the send editor or to another platform, or, when there are no
 * results, posts a FaceLinkAgainEvent and closes. On dismissal it notifies the cancel listener and
 * may show a one-time notice dialog.
 */
package com.alibaba.android.luffy.biz.facelink.ui;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.alibaba.android.luffy.biz.facelink.model.FaceLinkPublishBean;
import com.alibaba.android.luffy.biz.send.PublishRequest;
import com.alibaba.android.luffy.face.adapter.ViewListPagerAdapter;
import com.alibaba.android.luffy.facelink.view.CancelListener;
import com.alibaba.android.luffy.biz.facelink.event.FaceLinkAgainEvent;
import com.alibaba.android.luffy.tools.ImageUtil;
import com.alibaba.android.luffy.tools.DensityUtil;
import com.alibaba.android.luffy.tools.TextHighlighter;
import com.alibaba.android.luffy.tools.OssImageUrlBuilder;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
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
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class StarCompareDialog extends DialogFragment implements View.OnClickListener, View.OnTouchListener {
    /**
     * Minimum upward travel in pixels, from the start to the end of a fling, needed to dismiss the
     * dialog.
     */
    private static final int FLING_DISTANCE_PX = 200;
    private CancelListener listener;
    private View shareLayout;
    private View shareBackground;
    private ViewPager resultPager;
    private DotIndicator dotIndicator;
    private List<View> viewList = new ArrayList<>();
    private TextView titleText;
    private TextView briefText;
    private TextView shareText;
    private LinearLayout shareButtonLayout;
    private ImageView shareImage;
    private GestureDetector gestureDetector;
    /**
     * Results read from the arguments; the pager shows them in reverse, so page 0 is the last
     * element of this list.
     */
    private FaceSearchStarBean starResult;
    private View thirdShareLayout;
    private SimpleDraweeView selfAvatar;
    private TextView compareUsername;
    private TextView compareScore;
    private SimpleDraweeView starAvatar;
    private TextView starName;
    private TextView thirdShareUsername;
    private LinearLayout selfStarLayout;
    private LinearLayout selfScoreLayout;
    private ViewListPagerAdapter resultAdapter;
    private View compareAgainView;
    /**
     * Set when the user asks to compare again; onDismiss then skips the one-time notice dialog.
     */
    private boolean hasCompareAgain = false;
    private boolean isAtUser;
    private String referId;
    private String username;
    private String remoteFaceUrl;
    /**
     * Current pager page, starting at 0. The share card, the publish request and the avatar and
     * share clicks all convert it back to a list index.
     */
    private int selectedIndex = 0;
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            selectedIndex = position;
            if (starResult != null && starResult.getStarFacePersonalResults() != null) {
                int resultCount = starResult.getStarFacePersonalResults().size();
                // Example: with 3 results, selecting page 0 binds element 2 and page 2 binds
                // element 0, which keeps the off-screen share card in step with the visible page.
                bindThirdShareView(starResult.getStarFacePersonalResults().get(resultCount - 1 - selectedIndex));
            }
            dotIndicator.check(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Collects post metadata for an in-app share. The bitmap only supplies the picture size, which
     * is 0 by 0 when it is null. When results exist, the user and star fields describe the
     * currently selected result. Otherwise only the user picture and name are filled.
     */
    private PublishRequest buildPublishRequest(int defaultSendType, List<MediaBean> mediaList, String picPath, Bitmap bitmap) {
        int height = (bitmap == null ? 0 : bitmap.getHeight());
        int width = (bitmap == null ? 0 : bitmap.getWidth());

        FaceLinkPublishBean faceLinkPublishBean = new FaceLinkPublishBean();
        faceLinkPublishBean.setStarAtUserId(referId);
        faceLinkPublishBean.setStarAtUserName(username);
        faceLinkPublishBean.setStarPostPicUrl(picPath);
        faceLinkPublishBean.setStarPostPicHeight(height);
        faceLinkPublishBean.setStarPostPicWidth(width);
        if (starResult != null && starResult.getStarFacePersonalResults() != null) {
            int size = starResult.getStarFacePersonalResults().size();
            // The same reverse mapping the pager uses: page selectedIndex corresponds to element
            // size - 1 - selectedIndex.
            FaceSearchStarResult result = starResult.getStarFacePersonalResults().get(size - 1 - selectedIndex);
            if (result != null) {
                faceLinkPublishBean.setStarPostUserPicUrl(result.getUserPic());
                faceLinkPublishBean.setStarPostStarPicUrl(result.getStarAvatar());
                faceLinkPublishBean.setStarPostUserName(username);
                faceLinkPublishBean.setStarPostStarName(result.getStarName());
                faceLinkPublishBean.setStarPostSimilar((float) result.getScore());
            }
        } else {
            faceLinkPublishBean.setStarPostUserPicUrl(remoteFaceUrl);
            faceLinkPublishBean.setStarPostUserName(username);
        }

        return new PublishRequest.PublishRequestBuilder()
                .setSendType(defaultSendType)
                .setResourceType(1)
                .setMediaList(mediaList)
                .setDefaultText(getString(R.string.compare_other_share_text))
                .setIsAtUser(isAtUser)
                .setGotoPage(0)
                .setFaceLinkPublishBean(faceLinkPublishBean)
                .build();
    }

    private void initGestureDetector() {
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Positive when the finger moved up, because screen y grows downward. Example: a
                // fling from y 900 to y 650 gives 250, which exceeds 200 and dismisses; every
                // fling is reported as consumed, whether or not it dismisses.
                float up = e1.getY() - e2.getY();
                if (up > FLING_DISTANCE_PX) {
                    dismiss();
                }
                return true;
            }
        });
    }

    private void initThirdShareViews(View rootView) {
        View thirdShareLayout = rootView.findViewById(R.id.register_share_to_third_layout);
        // Moved one screen width to the right so it stays laid out and drawable for capture in
        // shareToThirdPlat while staying off screen.
        thirdShareLayout.setX(DisplayUtils.getScreenWidthPx());
        this.thirdShareLayout = thirdShareLayout;
        selfAvatar = (SimpleDraweeView) thirdShareLayout.findViewById(R.id.iv_self_share_third_avatar);
        compareUsername = (TextView) thirdShareLayout.findViewById(R.id.tv_self_share_third_compare_username);
        compareScore = (TextView) thirdShareLayout.findViewById(R.id.tv_self_share_third_compare_score);
        starAvatar = (SimpleDraweeView) thirdShareLayout.findViewById(R.id.iv_self_share_third_star_avatar);
        starName = (TextView) thirdShareLayout.findViewById(R.id.tv_self_share_third_compare_star_name);
        View ageKillerGroupLayout = thirdShareLayout.findViewById(R.id.share_third_age_beauty_group);
        ageKillerGroupLayout.setVisibility(View.GONE);
        thirdShareUsername = (TextView) thirdShareLayout.findViewById(R.id.tv_share_third_username);
    }

    private void initViews(View rootView) {
        // getArguments is dereferenced without a check, so arguments must be set before the view
        // is created. When the keys are absent, isAtUser defaults to false and referId to null.
        isAtUser = getArguments().getBoolean("extra_face_link_star_is_at_user", false);
        referId = getArguments().getString("extra_add_label_refer_id", null);
        username = getArguments().getString("extra_face_link_username");
        remoteFaceUrl = getArguments().getString("extra_remote_face_url");
        starResult = (FaceSearchStarBean) getArguments().getSerializable("extra_face_link_star_result");
        shareLayout = rootView.findViewById(R.id.fl_other_share_layout);
        shareBackground = rootView.findViewById(R.id.fl_other_share_bg);
        resultPager = (ViewPager) rootView.findViewById(R.id.vp_register_star_compare_result);
        dotIndicator = (DotIndicator) rootView.findViewById(R.id.circle_point_select_star_result);
        titleText = (TextView) rootView.findViewById(R.id.tv_other_compare_title);
        briefText = (TextView) rootView.findViewById(R.id.tv_other_compare_brief);
        shareButtonLayout = (LinearLayout) rootView.findViewById(R.id.iv_register_star_share);
        shareText = (TextView) rootView.findViewById(R.id.iv_register_star_share_text);
        shareImage = (ImageView) rootView.findViewById(R.id.iv_register_star_share_image);
        compareAgainView = rootView.findViewById(R.id.iv_register_compare_again);

        // With at least one result, each result gets its own page. The indicator is shown only
        // when there are two or more pages, since a single dot carries no information.
        if (starResult != null && starResult.getStarFacePersonalResults() != null && starResult.getStarFacePersonalResults().size() > 0) {
            int resultCount = starResult.getStarFacePersonalResults().size();
            if (resultCount > 1) {
                dotIndicator.setVisibility(View.VISIBLE);
            } else {
                dotIndicator.setVisibility(View.INVISIBLE);
            }
            // Only the last element, which becomes page 0, has its user picture replaced by the
            // face URL from the arguments. This changes the bean taken from the arguments; the
            // other elements keep their own pictures.
            starResult.getStarFacePersonalResults().get(resultCount - 1).setUserPic(remoteFaceUrl);
            // Iterating backwards adds the last element first, so it becomes page 0; this ordering
            // is the reason every lookup uses size - 1 - index.
            for (int i = resultCount - 1; i >= 0; i--) {
                viewList.add(createResultPage(starResult.getStarFacePersonalResults().get(i)));
            }
            // Binds the card to page 0's result to match the initial selectedIndex, because
            // onPageSelected is not called for the page shown first.
            bindThirdShareView(starResult.getStarFacePersonalResults().get(resultCount - 1));
        } else {
            // No star matched: the share button offers comparing again
            viewList.add(createResultPage(null));
            // A null result hides the score, star avatar and star name on the share card.
            bindThirdShareView(null);
            dotIndicator.setVisibility(View.INVISIBLE);
            briefText.setText(getResources().getString(R.string.compare_other_no_stat_text));
            shareButtonLayout.setBackgroundResource(R.drawable.compare_dialog_button_bg);
            shareText.setText(getResources().getString(R.string.other_star_compare_again_text));
            shareButtonLayout.setVisibility(View.VISIBLE);
            shareImage.setVisibility(View.GONE);
            compareAgainView.setVisibility(View.GONE);
        }
        resultAdapter = new ViewListPagerAdapter();
        resultAdapter.setViewList(viewList);
        resultPager.setAdapter(resultAdapter);
        resultPager.addOnPageChangeListener(pageChangeListener);
        // One dot per page; in the no-result case that count is 1, although the indicator stays
        // hidden.
        dotIndicator.setCount(viewList.size());

        compareAgainView.setOnClickListener(this);
        rootView.findViewById(R.id.iv_register_star_close).setOnClickListener(this);
        rootView.findViewById(R.id.iv_register_star_share).setOnClickListener(this);
        // Root touches go to the gesture detector for swipe-up dismissal. Making the root
        // clickable lets it claim the down event, so it keeps receiving the rest of the gesture,
        // including the fling.
        rootView.findViewById(R.id.fl_register_star_root_view).setOnTouchListener(this);
        rootView.findViewById(R.id.fl_register_star_root_view).setClickable(true);
    }

    private void showImage(String imageUrl) {
        // Opens the image viewer for the given URL; the zero transition resources suppress the
        // activity switch animation.
        RBActivityLauncherUtils.enterShowImageActivity(getActivity(), imageUrl, false);
        getActivity().overridePendingTransition(0, 0);
    }

    /**
     * Inflates one pager page. A null result gives the no-match page, which has only the user's
     * avatar and name. Otherwise the page also shows the star's avatar and name and the score.
     * Both avatars send clicks to onClick, which resolves them through selectedIndex rather than
     * this page's result. The selfStarLayout and selfScoreLayout fields are reassigned on each
     * call, so they end up referring to the last page built.
     */
    private View createResultPage(FaceSearchStarResult result) {
        View pageView = LayoutInflater.from(getContext()).inflate(R.layout.star_compare_result_view, null, false);

        selfStarLayout = (LinearLayout) pageView.findViewById(R.id.ll_self_star_layout);
        selfScoreLayout = (LinearLayout) pageView.findViewById(R.id.ll_self_score_layout);
        SimpleDraweeView selfAvatar = (SimpleDraweeView) pageView.findViewById(R.id.iv_self_avatar);
        SimpleDraweeView starAvatar = (SimpleDraweeView) pageView.findViewById(R.id.iv_star_avatar);
        TextView scoreText = (TextView) pageView.findViewById(R.id.tv_compare_self_score);
        TextView usernameText = (TextView) pageView.findViewById(R.id.tv_compare_username);
        TextView starNameText = (TextView) pageView.findViewById(R.id.tv_compare_star_name);

        selfAvatar.setOnClickListener(this);
        starAvatar.setOnClickListener(this);

        usernameText.setText(username);
        if (result != null) {
            selfScoreLayout.setVisibility(View.VISIBLE);
            selfStarLayout.setVisibility(View.VISIBLE);
            starAvatar.setImageURI(OssImageUrlBuilder.getCircleAvatarUrl(result.getStarAvatar(), DensityUtil.dip2px(getContext(), 90)));
            scoreText.setText(TextHighlighter.getPercentFormat(result.getScore(), 2, 1));
            starNameText.setText(result.getStarName());

            // Falls back to the face URL from the arguments when the result has no user picture of
            // its own.
            if (TextUtils.isEmpty(result.getUserPic())) {
                selfAvatar.setImageURI(OssImageUrlBuilder.getCircleAvatarUrl(remoteFaceUrl, DensityUtil.dip2px(getContext(), 90)));
            } else {
                selfAvatar.setImageURI(OssImageUrlBuilder.getCircleAvatarUrl(result.getUserPic(), DensityUtil.dip2px(getContext(), 90)));
            }
        } else {
            selfScoreLayout.setVisibility(View.GONE);
            selfStarLayout.setVisibility(View.GONE);
            // When there is no face URL either, the self avatar is left without an image.
            if (!TextUtils.isEmpty(remoteFaceUrl)) {
                selfAvatar.setImageURI(OssImageUrlBuilder.getCircleAvatarUrl(remoteFaceUrl, DensityUtil.dip2px(getContext(), 90)));
            }
        }

        return pageView;
    }

    /**
     * Refreshes the off-screen share card for one result, or for the no-match case when the result
     * is null. It is called at setup and on every page change so that a later capture reflects the
     * visible page.
     */
    private void bindThirdShareView(FaceSearchStarResult resultBean) {
        compareUsername.setText(username);
        thirdShareUsername.setText(String.format(getString(R.string.format_share_third_plat_name),
                UserManager.getInstance().getUserName()));
        if (resultBean != null) {
            compareScore.setVisibility(View.VISIBLE);
            starAvatar.setVisibility(View.VISIBLE);
            starName.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(resultBean.getUserPic())) {
                selfAvatar.setImageURI(OssImageUrlBuilder.getCircleAvatarUrl(remoteFaceUrl, DensityUtil.dip2px(getContext(), 90)));
            } else {
                selfAvatar.setImageURI(OssImageUrlBuilder.getCircleAvatarUrl(resultBean.getUserPic(), DensityUtil.dip2px(getContext(), 90)));
            }
            compareScore.setText(TextHighlighter.getPercentFormat(resultBean.getScore(), 2, 1));
            // Unlike the pager pages, the card's star avatar uses the raw URL without the
            // circle-avatar sizing.
            starAvatar.setImageURI(resultBean.getStarAvatar());
            starName.setText(resultBean.getStarName());
        } else {
            selfAvatar.setImageURI(OssImageUrlBuilder.getCircleAvatarUrl(remoteFaceUrl, DensityUtil.dip2px(getContext(), 90)));
            compareScore.setVisibility(View.GONE);
            starAvatar.setVisibility(View.GONE);
            starName.setVisibility(View.GONE);
        }
    }

    /**
     * Captures the share layout as a bitmap, saves it to a file and opens the send editor with it.
     * The indicator, title and brief are hidden and the background is shown only for the capture,
     * then restored. As in initViews, the indicator comes back only when there is more than one
     * result.
     */
    private void shareAsPost(int defaultSendType, int defaultPrivacy) {
        dotIndicator.setVisibility(View.INVISIBLE);
        titleText.setVisibility(View.GONE);
        briefText.setVisibility(View.GONE);

        shareBackground.setVisibility(View.VISIBLE);

        shareLayout.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(shareLayout.getDrawingCache());
        shareLayout.setDrawingCacheEnabled(false);

        shareBackground.setVisibility(View.INVISIBLE);
        titleText.setVisibility(View.VISIBLE);
        briefText.setVisibility(View.VISIBLE);
        if (starResult != null && starResult.getStarFacePersonalResults() != null && starResult.getStarFacePersonalResults().size() > 1) {
            dotIndicator.setVisibility(View.VISIBLE);
        }

        if (bitmap == null) {
            return;
        }

        // An empty returned path ends the share without opening the editor.
        String picPath = ImageUtil.decodeBitmapToFile(getContext(), bitmap, 80);
        if (TextUtils.isEmpty(picPath)) {
            return;
        }
        File file = new File(picPath);
        MediaBean mediaBean = new MediaBean();
        mediaBean.setPath(picPath);
        mediaBean.setSaved(true);
        mediaBean.setRatio(1);
        // The byte length is narrowed to int for the media size.
        mediaBean.setSize((int) file.length());
        mediaBean.setMode(5);
        mediaBean.setType(16);

        // Decodes only the image bounds from the saved file to get its pixel size without loading
        // the pixels. If the file cannot be opened, width and height stay unset and the share
        // still continues.
        BitmapFactory.Options src = new BitmapFactory.Options();
        src.inJustDecodeBounds = true;
        FileInputStream fis;
        try {
            fis = new FileInputStream(file);
            BitmapFactory.decodeStream(fis, null, src);
            mediaBean.setWidth(src.outWidth);
            mediaBean.setHeight(src.outHeight);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        ArrayList<MediaBean> mediaBeans = new ArrayList<>();
        mediaBeans.add(mediaBean);

        // Launches the editor with the single saved image and the metadata from
        // buildPublishRequest.
        RBActivityLauncherUtils.enterSendEditActivity(getActivity(),
                defaultSendType,
                buildPublishRequest(defaultPrivacy, mediaBeans, picPath, bitmap));
    }

    /**
     * Follows the same capture-and-save path as shareAsPost, but captures the off-screen card,
     * which bindThirdShareView keeps on the current page. platform is the nonzero chooser index
     * the user picked. A null drawing cache returns before the cache is disabled again.
     */
    private void shareToThirdPlat(int platform) {
        thirdShareLayout.setDrawingCacheEnabled(true);
        Bitmap drawingCache = thirdShareLayout.getDrawingCache();
        if (drawingCache == null) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(drawingCache);
        thirdShareLayout.setDrawingCacheEnabled(false);

        if (bitmap == null) {
            return;
        }

        String picPath = ImageUtil.decodeBitmapToFile(getContext(), bitmap, 80);
        if (TextUtils.isEmpty(picPath)) {
            return;
        }

        // The last argument is 1 when isAtUser is set and 2 otherwise.
        ShareActionUtil.shareToThirdPlat(getActivity(), platform, picPath, isAtUser, isAtUser ? 1 : 2);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Sets the window's animation style once the activity exists; onResume later sets the same
        // attribute to 0.
        getDialog().getWindow().getAttributes().windowAnimations =
                R.style.star_dialog_animation;
    }

    @Override
    public void onClick(View view) {
        // Avatar clicks from any page open the image of the currently selected result, not
        // necessarily the page that was tapped.
        switch (view.getId()) {
            case R.id.iv_star_avatar:
                if (starResult != null && starResult.getStarFacePersonalResults() != null && starResult.getStarFacePersonalResults().size() > 0) {
                    int resultCount = starResult.getStarFacePersonalResults().size();
                    showImage(starResult.getStarFacePersonalResults().get(resultCount - 1 - selectedIndex).getStarAvatar());
                }
                break;
            case R.id.iv_self_avatar:
                if (starResult != null && starResult.getStarFacePersonalResults() != null && starResult.getStarFacePersonalResults().size() > 0) {
                    int resultCount = starResult.getStarFacePersonalResults().size();
                    showImage(starResult.getStarFacePersonalResults().get(resultCount - 1 - selectedIndex).getUserPic());
                } else {
                    showImage(remoteFaceUrl);
                }
                break;
            case R.id.iv_register_star_close:
                AnalyticsTracker.onEvent(getActivity(), "facescan_star_close", null);
                dismiss();
                break;
            case R.id.iv_register_star_share:
                if (starResult != null && starResult.getStarFacePersonalResults()  != null && starResult.getStarFacePersonalResults().size() > 0) {
                    int resultCount = starResult.getStarFacePersonalResults().size();
                    // results scoring below 0.65f get different share options
                    boolean isAddressStar = Double.compare(starResult.getStarFacePersonalResults().get(resultCount - 1 - selectedIndex).getScore(), 0.6499999761581421) < 0;
                    if (isAtUser) {
                        AnalyticsTracker.onEvent(getActivity(), "facescan_star_share", null);
                    } else {
                        AnalyticsTracker.onEvent(getActivity(), "facescan_unregister_share", null);
                    }
                    ShareDialog shareDialog = ShareDialog.newInstance(getActivity());
                    int defaultSendType = 1;
                    int defaultPrivacy = 0;
                    // Low scores hide the LanLan option, show the friend option and use send type
                    // 19 with privacy 1. Higher scores use 18 and 0 and leave the chooser options
                    // at their defaults.
                    if (isAddressStar) {
                        defaultPrivacy = 1;
                        defaultSendType = 19;
                        shareDialog.isShowShareToLanLan(false);
                        shareDialog.isShowShareToFriend(true);
                    } else {
                        defaultPrivacy = 0;
                        defaultSendType = 18;
                    }
                    // Copied into final locals because the lambda below can capture only
                    // effectively final variables.
                    final int finalDefaultSendType = defaultSendType;
                    final int finalDefaultPrivacy = defaultPrivacy;
                    shareDialog.setListener(selectIndex -> {
                        // Index 0 shares as an in-app post through shareAsPost; every other index
                        // is passed to shareToThirdPlat as the platform.
                        if (selectIndex == 0) {
                            if (isAtUser) {
                                AnalyticsTracker.onUTPageClick("Page_LANFaceProfileOther", "star_share_Lan");
                            } else {
                                AnalyticsTracker.onUTPageClick("Page_LANFaceProfileUnknow", "star_share_Lan");
                            }
                            shareAsPost(finalDefaultSendType, finalDefaultPrivacy);
                        } else {
                            shareToThirdPlat(selectIndex);
                        }
                    });
                    shareDialog.show();
                } else {
                    // No star matched: request a new comparison
                    AnalyticsTracker.onEvent(getActivity(), "facescan_star_again", null);
                    if (isAtUser) {
                        AnalyticsTracker.onUTPageClick("Page_LANFaceProfileOther", "star_again");
                    } else {
                        AnalyticsTracker.onUTPageClick("Page_LANFaceProfileUnknow", "star_again");
                    }
                    // Set before dismiss so that onDismiss sees it and skips the notice dialog.
                    hasCompareAgain = true;
                    EventBus.getDefault().post(new FaceLinkAgainEvent());
                    dismiss();
                }
                break;
            case R.id.iv_register_compare_again:
                // request a new comparison and close
                hasCompareAgain = true;
                EventBus.getDefault().post(new FaceLinkAgainEvent());
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setStyle must run here in onCreate, before the fragment creates its dialog, for the
        // theme to take effect.
        setHasOptionsMenu(true);

        setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_FaceLink_DialogFragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without a parent. The share card's views are looked up first
        // because initViews binds them while building pages. The gesture detector is created
        // before the view is returned, so it exists before any touch can arrive.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_unregister_attribute, null, false);
        initThirdShareViews(view);
        initViews(view);
        initGestureDetector();
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The listener and the notice run only while the host activity exists and is not
        // finishing, so a dismissal caused by the activity closing triggers neither.
        if (null != getActivity() && !getActivity().isFinishing()) {
            if (null != listener) {
                // The listener is called with two null arguments.
                listener.onCancel(null, null);
            }
            // The notice appears at most once: the preference defaults to true and is set to false
            // as soon as the notice is shown. It is not shown when the user chose to compare
            // again.
            boolean isShowCompareNoticeDialog = PreferenceUtils.getInstance().getBoolean("key_is_show_compare_notice_dialog", true);

            if (!hasCompareAgain && isShowCompareNoticeDialog) {
                PreferenceUtils.getInstance().savePreferences("key_is_show_compare_notice_dialog", Boolean.FALSE);
                CompareStarNoticeDialog compareStarNoticeDialog = new CompareStarNoticeDialog();
                compareStarNoticeDialog.show(getActivity().getSupportFragmentManager(), "dialog");
            }
        }
    }

    @Override
    public void onResume() {
        if (getDialog() != null) {
            // Forces the dialog window to full screen each time the fragment resumes, and sets its
            // animation style attribute to 0.
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            getDialog().getWindow().getAttributes().windowAnimations = 0;
        }
        super.onResume();
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Every root touch goes to the detector, and its result is returned as this listener's
        // answer for that touch.
        return gestureDetector.onTouchEvent(motionEvent);
    }

    /**
     * Optional; when it is null, onDismiss skips the callback.
     */
    public void setListener(CancelListener listener) {
        this.listener = listener;
    }
}
