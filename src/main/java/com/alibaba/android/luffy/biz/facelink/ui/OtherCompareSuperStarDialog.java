/*
 * Shows face-to-star comparison results in a full-screen dialog fragment. The arguments supply the
 * user's name, face URL and a serializable star result bean, and each result becomes one swipeable
 * ViewPager page, listed last result first. A hidden off-screen layout mirrors the selected page
 * so it can be captured as a bitmap for third-party sharing, while the visible share area is
 * captured for in-app posting. The bottom button either opens a share chooser or, when there are
 * no results, posts a retry event and dismisses. The selected page position is state that the
 * click, share and page handlers turn back into a result index, and dismissal can show a notice
 * dialog once.
 */
package com.alibaba.android.luffy.biz.facelink.ui;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.facelink.adapter.StarResultViewPagerAdapter;
import com.alibaba.android.luffy.biz.facelink.contract.FaceAttributeListener;
import com.alibaba.android.luffy.biz.facelink.event.FaceLinkAgainEvent;
import com.alibaba.android.luffy.commons.ScreenUtils;
import com.alibaba.android.luffy.share.ShareActionUtil;
import com.alibaba.android.luffy.share.ShareDialog;
import com.alibaba.android.luffy.share.ShareListener;
import com.alibaba.android.luffy.tools.AliYunPicServerUtils;
import com.alibaba.android.luffy.tools.DensityUtil;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.tools.ImageUtil;
import com.alibaba.android.luffy.tools.TextHighlighter;
import com.alibaba.android.luffy.widget.CircleIndicator;
import com.alibaba.android.rainbow_data_remote.model.bean.FaceSearchStarBean;
import com.alibaba.android.rainbow_data_remote.model.bean.FaceSearchStarResult;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;
import com.alibaba.android.rainbow_infrastructure.tools.PreferenceUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Handles clicks on its own close, share and avatar views itself, and sends touches on the root
 * view to a gesture detector so that an upward fling dismisses the dialog.
 */
public class OtherCompareSuperStarDialog extends DialogFragment implements View.OnClickListener,
                                                                        View.OnTouchListener {
    private static final String         TAG             = OtherCompareSuperStarDialog.class.getSimpleName();
    /**
     * Minimum upward travel, in the pixel coordinates of the motion events, between the start and
     * end of a fling for it to count as a dismiss gesture.
     */
    private static final int            MIN_FLING_DISTANCE  = 200;

    private StarResultViewPagerAdapter  mAdapter;
    /**
     * Called with onCancel(null, null) when the dialog is dismissed while its activity is still
     * running; may stay null.
     */
    private FaceAttributeListener       mListener;
    private ViewPager                   mStartViewPager;
    private CircleIndicator             mCircleIndicator;
    /**
     * mStarLayout and mScoreLayout are reassigned for every page that setStarResult inflates, so
     * after initView they hold the last page built.
     */
    private LinearLayout                mShareView, mScoreLayout, mStarLayout, mBottomBtn;
    private TextView                    mTitleView, mBottomText;
    /**
     * Read from the arguments; it chooses which analytics event the share button logs and is
     * passed on to both share paths.
     */
    private boolean                     isAtUser;
    private String                      mReferId;
    private String                      mUserName, mFaceUrl;
    /**
     * Pages given to the adapter in reverse result order: page p shows result index size - 1 - p.
     * With three results, page 0 is index 2 and page 2 is index 0.
     */
    private List<View>                  mViewList       = new ArrayList<>();
    private FaceSearchStarBean          mStarBean;
    /**
     * Set just before a retry request so that onDismiss does not show the notice dialog on that
     * dismissal.
     */
    private boolean                     isCompareAgain  = false;
    /**
     * Selected ViewPager page. mPageChangeListener updates it, and the avatar clicks and
     * makeStarPostInfo turn it back into a result index.
     */
    private int                         mCurrentPosition = 0;
    private ImageView                   mBottomImage;
    private GestureDetector             gestureDetector;
    private SimpleDraweeView            mThirdSelfAvatar, mThirdCompareAvatar;
    private TextView                    mThirdSelfName, mThirdScoreText, mThirdCompareName, mThirdShareName;
    private LinearLayout                mThirdShareView;

    /**
     * Not saved with fragment state, so it must be set again on each new instance before dismissal
     * for the cancel callback to fire.
     */
    public void setListener(FaceAttributeListener listener) {
        mListener = listener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Assigned here because the dialog window exists by this point; onResume later sets
        // windowAnimations back to 0 once the dialog is showing.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.star_dialog_animation;  //设置dialog的显示动画
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The dialog theme is applied here, and onResume stretches the window to the full screen.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_FaceLink_DialogFragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with a null parent, so the container's layout params are not used; the window
        // size is set in onResume instead.
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        View view = layoutInflater.inflate(R.layout.dialog_unregister_attribute, null, false);
        // initThirdView has to run before initView, because initView calls setThirdShareView,
        // which writes into the mThird* views found here.
        initThirdView(view);
        initView(view);
        initGestureDetector();
        return view;
    }

    private void initView(View view) {

        // The fragment must have an arguments bundle. The at-user flag and refer id have defaults,
        // while the name, face URL and star bean can come back null.
        isAtUser = getArguments().getBoolean("extra_face_link_star_is_at_user", false);
        mReferId = getArguments().getString("extra_add_label_refer_id", null);
        mUserName = getArguments().getString("extra_face_link_username");
        mFaceUrl = getArguments().getString("extra_remote_face_url");
        mStarBean = (FaceSearchStarBean) getArguments().getSerializable("extra_face_link_star_result");

        mShareView = (LinearLayout) view.findViewById(R.id.fl_other_share_layout);
        mStartViewPager = (ViewPager) view.findViewById(R.id.vp_register_star_compare_result);
        mCircleIndicator = (CircleIndicator) view.findViewById(R.id.circle_point_select_star_result);
        mTitleView = (TextView) view.findViewById(R.id.tv_other_compare_title);
        mBottomBtn = (LinearLayout) view.findViewById(R.id.iv_register_star_share);
        mBottomText = (TextView) view.findViewById(R.id.iv_register_star_share_text);
        mBottomImage = (ImageView) view.findViewById(R.id.iv_register_star_share_image);

        // A non-empty result list builds one page per result; any other case falls to the single
        // placeholder page below.
        if (null != mStarBean && null != mStarBean.getStarFacePersonalResults() && mStarBean.getStarFacePersonalResults().size() > 0) {
            int resultSize = mStarBean.getStarFacePersonalResults()
                    .size();
            // The indicator only shows with two or more pages. INVISIBLE keeps its space in the
            // layout.
            if (resultSize > 1) {
                mCircleIndicator.setVisibility(View.VISIBLE);
            } else {
                mCircleIndicator.setVisibility(View.INVISIBLE);
            }

            // The last result is shown on page 0, and it gets the remote face URL as its user
            // picture. Other results keep their own userPic, and the views fall back to mFaceUrl
            // when it is empty.
            mStarBean.getStarFacePersonalResults().get(resultSize - 1).setUserPic(mFaceUrl);
            // pages are shown in reverse order of the result list
            for (int i = resultSize - 1; i >= 0; i--) {
                View child = setStarResult(mStarBean.getStarFacePersonalResults().get(i));
                mViewList.add(child);
            }
            // The hidden share view starts out matching page 0, the last result, because
            // onPageSelected is only called when the page changes.
            setThirdShareView(mStarBean.getStarFacePersonalResults().get(resultSize - 1));
        } else {
            // No results: one placeholder page showing only the user, and the bottom button is
            // restyled as a retry button. onClick uses the same emptiness test to pick the retry
            // action.
            mViewList.add(setStarResult(null));
            setThirdShareView(null);
            mCircleIndicator.setVisibility(View.INVISIBLE);
            mTitleView.setText(getResources().getString(R.string.compare_other_no_stat_text));
            mBottomBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.compare_again_button_bg));
            mBottomText.setText(getResources().getString(R.string.other_star_compare_again_text));
            mBottomText.setTextColor(getResources().getColor(R.color.white));
            mBottomImage.setVisibility(View.GONE);
        }

        mAdapter = new StarResultViewPagerAdapter();
        mAdapter.setViewList(mViewList);
        mStartViewPager.setAdapter(mAdapter);
        mStartViewPager.addOnPageChangeListener(mPageChangeListener);
        // The indicator is bound after the adapter is set, so it can read the page count.
        mCircleIndicator.setViewPager(mStartViewPager);

        view.findViewById(R.id.iv_register_star_close).setOnClickListener(this);
        view.findViewById(R.id.iv_register_star_share).setOnClickListener(this);
        // On ACTION_DOWN the detector's default onDown returns false, so the touch listener does
        // too. Because the root is clickable, it still takes the down event, which keeps the move
        // and up events coming for the fling check.
        view.findViewById(R.id.fl_register_star_root_view).setOnTouchListener(this);
        view.findViewById(R.id.fl_register_star_root_view).setClickable(true);
    }


    /**
     * Inflates one comparison page. A null result gives the placeholder page with the score and
     * star sections hidden.
     */
    private View setStarResult(FaceSearchStarResult resultBean) {

        View view = LayoutInflater.from(getContext()).inflate(R.layout.star_compare_result_view, null, false);

        mStarLayout = (LinearLayout) view.findViewById(R.id.ll_self_star_layout);
        mScoreLayout = (LinearLayout) view.findViewById(R.id.ll_self_score_layout);

        SimpleDraweeView selfAvatar = (SimpleDraweeView) view.findViewById(R.id.iv_self_avatar);
        SimpleDraweeView starAvatar = (SimpleDraweeView) view.findViewById(R.id.iv_star_avatar);

        TextView selfScore = (TextView) view.findViewById(R.id.tv_compare_self_score);
        TextView username = (TextView) view.findViewById(R.id.tv_compare_username);
        TextView starName = (TextView) view.findViewById(R.id.tv_compare_star_name);

        // Both avatars go to onClick, which finds the result from mCurrentPosition rather than
        // from this page's bean.
        selfAvatar.setOnClickListener(this);
        starAvatar.setOnClickListener(this);
        username.setText(mUserName);
        if (resultBean != null) {
            mScoreLayout.setVisibility(View.VISIBLE);
            mStarLayout.setVisibility(View.VISIBLE);
            // Avatar URLs are requested as circles 90dp across, converted to pixels for the
            // current display.
            starAvatar.setImageURI(AliYunPicServerUtils.getCircleAvatarUrl(resultBean.getStarAvatar(), DensityUtil
                    .dip2px(getContext(), 90)));
            // The score goes through TextHighlighter.getPercentFormat with the arguments 2 and 1;
            // the same call formats the score in the hidden share view.
            selfScore.setText(TextHighlighter.getPercentFormat(resultBean.getScore(), 2, 1));
            starName.setText(resultBean.getStarName());
            // The user's own avatar uses the result's userPic when it has one and otherwise the
            // remote face URL.
            if (TextUtils.isEmpty(resultBean.getUserPic())) {
                selfAvatar.setImageURI(AliYunPicServerUtils.getCircleAvatarUrl(mFaceUrl, DensityUtil
                        .dip2px(getContext(), 90)));
            } else {
                selfAvatar.setImageURI(AliYunPicServerUtils.getCircleAvatarUrl(resultBean.getUserPic(), DensityUtil
                        .dip2px(getContext(), 90)));
            }
        } else {
            mScoreLayout.setVisibility(View.GONE);
            mStarLayout.setVisibility(View.GONE);
            // With no face URL, the placeholder avatar is left without an image.
            if (!TextUtils.isEmpty(mFaceUrl)) {
                selfAvatar.setImageURI(AliYunPicServerUtils.getCircleAvatarUrl(mFaceUrl, DensityUtil
                        .dip2px(getContext(), 90)));
            }
        }
        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_register_star_close:
                AnalyticsTracker.onEvent(getActivity(), "facescan_star_close", null);
                dismiss();
                break;
            case R.id.iv_register_star_share:
                // Uses the same non-empty-results test as initView, so the button's action matches
                // how it was styled: share when results exist, retry otherwise.
                if (mStarBean != null && mStarBean.getStarFacePersonalResults() != null && mStarBean.getStarFacePersonalResults().size() > 0){
                    if (isAtUser) {
                        AnalyticsTracker.onEvent(getActivity(), "facescan_star_share",null);
                    } else {
                        AnalyticsTracker.onEvent(getActivity(), "facescan_unregister_share",null);
                    }

                    ShareDialog shareDialog = ShareDialog.newInstance();
                    shareDialog.setListener(new ShareListener() {
                        @Override
                        public void onShareItem(int index) {

                            // Item 0 posts inside the app. Every other index is passed on
                            // unchanged as the third-party share type.
                            if (index == 0) {
                                shareStarToLanLan();
                            } else {
                                shareToThirdPlat(index);
                            }
                        }
                    });
                    shareDialog.show(getActivity().getSupportFragmentManager(), "shareDialog");
                } else {
                    AnalyticsTracker.onEvent(getActivity(), "facescan_star_again",null);
                    // Set before dismiss so that onDismiss sees the retry and skips the notice
                    // dialog.
                    isCompareAgain = true;

                    // Whoever subscribes on the default EventBus starts a new comparison; this
                    // dialog only posts the event.
                    EventBus.getDefault().post(new FaceLinkAgainEvent());
                    dismiss();
                }
                break;
            case R.id.iv_self_avatar:
                if (mStarBean != null && mStarBean.getStarFacePersonalResults() != null && mStarBean.getStarFacePersonalResults().size() > 0) {
                    int resultSize = mStarBean.getStarFacePersonalResults()
                            .size();
                    // Turns the selected page back into a result index. With three results and
                    // page 1 selected, the index is 3 - 1 - 1 = 1; page 0 gives index 2. An empty
                    // userPic falls back to mFaceUrl.
                    String userPic = mStarBean.getStarFacePersonalResults().get(resultSize - 1 - mCurrentPosition).getUserPic();
                    jumpToBigImagePreviewActivity(TextUtils.isEmpty(userPic) ? mFaceUrl : userPic);
                } else {
                    jumpToBigImagePreviewActivity(mFaceUrl);
                }
                break;
            case R.id.iv_star_avatar:
                if (mStarBean != null && mStarBean.getStarFacePersonalResults() != null && mStarBean.getStarFacePersonalResults().size() > 0) {
                    int resultSize = mStarBean.getStarFacePersonalResults()
                            .size();
                    // Opens the star's raw avatar URL, not the circle-cropped URL shown on the
                    // page. Nothing happens when there are no results.
                    jumpToBigImagePreviewActivity(mStarBean.getStarFacePersonalResults().get(resultSize - 1 - mCurrentPosition).getStarAvatar());
                }
                break;
        }
    }

    private void jumpToBigImagePreviewActivity(String imageUrl) {

        // The launch is followed by zero enter and exit animations, so the preview appears without
        // a transition.
        RBActivityLauncherUtils.enterShowImageActivity(getActivity(), imageUrl, false);
        getActivity().overridePendingTransition(0, 0);
    }

    /**
     * Captures the visible share area for an in-app post. The title and indicator are hidden and a
     * share background is added only for the capture, then restored. All of this runs in one
     * UI-thread pass, so no frame with the temporary look is drawn.
     */
    private void shareStarToLanLan() {

        mTitleView.setVisibility(View.GONE);
        mCircleIndicator.setVisibility(View.INVISIBLE);
        mShareView.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_compare_other_share));
        mShareView.setDrawingCacheEnabled(true);

        // Copied because turning the drawing cache off on the next line releases the cached
        // bitmap.
        Bitmap bitmap = Bitmap.createBitmap(mShareView.getDrawingCache());
        mShareView.setDrawingCacheEnabled(false);
        mShareView.setBackgroundDrawable(null);
        mTitleView.setVisibility(View.VISIBLE);
        if (null != mStarBean && null != mStarBean.getStarFacePersonalResults() && mStarBean.getStarFacePersonalResults().size() > 1) {
            // The indicator comes back only for two or more results, which matches the rule in
            // initView.
            mCircleIndicator.setVisibility(View.VISIBLE);
        }
        if (null != bitmap) {
            // The bitmap is written to a file at quality 80. An empty path ends the share without
            // any message.
            String imagePath = ImageUtil.decodeBitmapToFile(getContext(), bitmap, 80);
            if (TextUtils.isEmpty(imagePath)) {
                return;
            }
            // Arguments for the send-edit screen. The captured file goes in as a file Uri, along
            // with the user and refer id and the post info map built from the selected page.
            Bundle arguments = new Bundle();
            Uri uri = Uri.fromFile(new File(imagePath));
            arguments.putParcelable("uri", uri);
            arguments.putInt("play_mode", 5);
            arguments.putString("default_text", getString(R.string.compare_other_share_text));
            arguments.putBoolean("is_at_user", isAtUser);
            arguments.putString("at_star_user_id", mReferId);
            arguments.putString("at_star_username", mUserName);
            arguments.putInt("ratio", 1);
            arguments.putInt("goto_page", 0);
            arguments.putSerializable("star_post_info", (Serializable)makeStarPostInfo(imagePath, bitmap));

            // The values 18 and 2 are passed through as given to the launcher.
            RBActivityLauncherUtils.enterSendEditActivity(getActivity(), 18, 2, arguments);
        }
    }

    /**
     * Shares the hidden off-screen layout, which onPageSelected keeps in sync with the selected
     * page, so the image shows the current result.
     */
    private void shareToThirdPlat(int shareType) {

        mThirdShareView.setDrawingCacheEnabled(true);
        Bitmap bitmap = mThirdShareView.getDrawingCache();
        // With no cache available, the share is dropped.
        if (null == bitmap) {
            return;
        }
        // Copied before the cache is turned off, for the same reason as in shareStarToLanLan.
        bitmap = Bitmap.createBitmap(bitmap);
        mThirdShareView.setDrawingCacheEnabled(false);

        if (null != bitmap) {
            String imagePath = ImageUtil.decodeBitmapToFile(getContext(), bitmap, 80);
            if (TextUtils.isEmpty(imagePath)) {
                return;
            }
            ShareActionUtil.shareToThirdPlat(getActivity(), shareType, imagePath, isAtUser);
        }
    }

    /**
     * Builds the string map attached to an in-app star post. Sizes come from the captured bitmap,
     * or 0 when it is null; for example, a 720x960 bitmap gives height "960" and width "720".
     */
    private Map<String,String> makeStarPostInfo(String path, Bitmap bitmap) {

        Map<String,String> map = new HashMap<>();
        int picHeight = 0;
        if (null != bitmap) {
            picHeight = bitmap.getHeight();
        }
        int picWidth = 0;
        if (null != bitmap) {
            picWidth = bitmap.getWidth();
        }
        int userAge = 0;
        int score = 0;
        String starName = null;
        String starAvatar = null;
        String userAvator = mFaceUrl;

        // With a result list, the selected page's result supplies the user picture, star name,
        // star avatar and similarity, and the map stays empty if that entry is null. Without a
        // list, the star fields are null and both scores are "0".
        if (null != mStarBean && null != mStarBean.getStarFacePersonalResults()) {
            int size = mStarBean.getStarFacePersonalResults().size();
            FaceSearchStarResult resultBean = mStarBean.getStarFacePersonalResults().get(size - 1 - mCurrentPosition);
            if (null != resultBean) {
                if (!TextUtils.isEmpty(resultBean.getUserPic())) {
                    userAvator = resultBean.getUserPic();
                }
                starName = resultBean.getStarName();
                starAvatar = resultBean.getStarAvatar();

                map.put("starPostPicURL", path);
                map.put("starPostPicHeight", String.valueOf(picHeight));
                map.put("starPostPicWidth", String.valueOf(picWidth));
                map.put("starPostUserURL", userAvator);
                map.put("starPostStarURL", starAvatar);
                map.put("starPostUserName", mUserName);
                map.put("starPostStarName", starName);
                map.put("starPostSimiler", String.valueOf(resultBean.getScore()));
                map.put("starPostFaceAge", String.valueOf(userAge));
                map.put("starPostFaceAge", String.valueOf(userAge));
                map.put("labels", null);
            }
        } else {
            map.put("starPostPicURL", path);
            map.put("starPostPicHeight", String.valueOf(picHeight));
            map.put("starPostPicWidth", String.valueOf(picWidth));
            map.put("starPostUserURL", userAvator);
            map.put("starPostStarURL", starAvatar);
            map.put("starPostUserName", mUserName);
            map.put("starPostStarName", starName);
            map.put("starPostSimiler", String.valueOf(score));
            map.put("starPostFaceAge", String.valueOf(userAge));
            map.put("starPostFaceScore", String.valueOf(score));
            map.put("labels", null);
        }

        return map;
    }

    /**
     * Keeps mCurrentPosition and the hidden third-party share view in step with the page the user
     * has swiped to.
     */
    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // The position is stored first, because later clicks and shares read it to find the
            // result.
            mCurrentPosition = position;

            if (null != mStarBean && null != mStarBean.getStarFacePersonalResults()) {
                int size = mStarBean.getStarFacePersonalResults().size();

                setThirdShareView(mStarBean.getStarFacePersonalResults().get(size - 1 - position));
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Returns whatever the detector reports; the root stays clickable so the full gesture
        // still reaches the detector.
        return gestureDetector.onTouchEvent(event);
    }

    private void initGestureDetector() {
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {

            // e1 is the down event and e2 the last move, so e1.getY() - e2.getY() is the upward
            // travel. Down at y=900 and up at y=650 gives 250 > 200, which dismisses; a downward
            // fling gives a negative value. The method returns true either way.
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // an upward fling closes the dialog
                if ((e1.getY() - e2.getY() > MIN_FLING_DISTANCE)) {
                    dismiss();
                }
                return true;
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Follow-up work is skipped when the activity is gone or finishing, since the notice
        // dialog needs its fragment manager.
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (mListener != null) {
                mListener.onCancel(null, null);
            }
            // The preference defaults to true. The first dismissal that is not a retry sets it to
            // false and then shows the notice, so the notice appears only while the stored flag is
            // still true.
            boolean isShowNotice = PreferenceUtils.getInstance()
                    .getBoolean("key_is_show_compare_notice_dialog", true);
            if (!isCompareAgain && isShowNotice) {
                PreferenceUtils.getInstance()
                        .savePreferences("key_is_show_compare_notice_dialog", false);
                DialogFragment dialog2 = new CompareStarNoticeDialog();
                dialog2.show(getActivity().getSupportFragmentManager(), "dialog");
            }
        }

    }

    @Override
    public void onResume() {

        // Makes the dialog window fill the screen and clears its window animation before the
        // fragment resumes.
        if (null != getDialog()) {
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            getDialog().getWindow().getAttributes().windowAnimations = 0;
        }
        super.onResume();
    }

    /**
     * Finds the views of the third-party share layout, which is rendered only into a bitmap and
     * never shown.
     */
    private void initThirdView(View view) {
        View viewPage = view.findViewById(R.id.register_share_to_third_layout);
        // keep the third-party share layout off screen; it is only rendered into a bitmap
        viewPage.setX(ScreenUtils.getScreenWidthPx());

        // These views are filled by setThirdShareView and captured by shareToThirdPlat.
        mThirdShareView = (LinearLayout) viewPage.findViewById(R.id.ll_register_share_layout);
        mThirdSelfAvatar = (SimpleDraweeView) viewPage.findViewById(R.id.iv_register_share_third_avatar);
        mThirdSelfName = (TextView) viewPage.findViewById(R.id.tv_register_share_third_compare_username);
        mThirdScoreText = (TextView) viewPage.findViewById(R.id.tv_register_share_third_compare_score);
        mThirdCompareAvatar = (SimpleDraweeView) viewPage.findViewById(R.id.iv_register_share_third_star_avatar);
        mThirdCompareName = (TextView) viewPage.findViewById(R.id.tv_register_share_third_compare_star_name);
        mThirdShareName = (TextView) viewPage.findViewById(R.id.tv_register_share_third_username);
    }

    /**
     * Copies one result into the hidden share layout. A null result keeps only the user's name and
     * avatar and hides the score and star views.
     */
    private void setThirdShareView(FaceSearchStarResult resultBean) {
        mThirdSelfName.setText(mUserName);
        // The share caption puts the user name into a string resource format.
        mThirdShareName.setText(String.format(getString(R.string.format_share_third_plat_name), mUserName));

        if (null != resultBean) {
            mThirdScoreText.setVisibility(View.VISIBLE);
            mThirdCompareAvatar.setVisibility(View.VISIBLE);
            mThirdCompareName.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(resultBean.getUserPic())) {
                mThirdSelfAvatar.setImageURI(AliYunPicServerUtils.getCircleAvatarUrl(mFaceUrl, DensityUtil
                        .dip2px(getContext(), 90)));
            } else {
                mThirdSelfAvatar.setImageURI(AliYunPicServerUtils.getCircleAvatarUrl(resultBean.getUserPic(), DensityUtil
                        .dip2px(getContext(), 90)));
            }
            mThirdScoreText.setText(TextHighlighter.getPercentFormat(resultBean.getScore(), 2, 1));
            // The star avatar here is set from the raw URL, unlike the circle-cropped URL on the
            // visible page.
            mThirdCompareAvatar.setImageURI(resultBean.getStarAvatar());
            mThirdCompareName.setText(resultBean.getStarName());
        } else {
            mThirdSelfAvatar.setImageURI(AliYunPicServerUtils.getCircleAvatarUrl(mFaceUrl, DensityUtil
                    .dip2px(getContext(), 90)));
            mThirdScoreText.setVisibility(View.GONE);
            mThirdCompareAvatar.setVisibility(View.GONE);
            mThirdCompareName.setVisibility(View.GONE);
        }
    }

}
