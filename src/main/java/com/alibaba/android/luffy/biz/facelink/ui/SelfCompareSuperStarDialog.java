/*
 * Shows a full-screen dialog with one face-scan result: a beauty score, an age, a label, and a
 * pager of celebrity look-alike matches. initThirdView must run before initView, because initView
 * fills the hidden share layout through setThirdShareView. Pager pages hold the match list in
 * reverse, so page i maps to result size-1-i; mCurrentPosition links the pager to that list.
 * Sharing turns a layout into a bitmap and sends it in-app or to another platform. A long press
 * deletes a match. An upward fling or the close button dismisses the dialog. Dismissal notifies
 * the listener, cancels the presenter, and may show a one-time notice dialog.
 */
package com.alibaba.android.luffy.biz.facelink.ui;

import android.content.Context;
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
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.facelink.adapter.StarResultViewPagerAdapter;
import com.alibaba.android.luffy.biz.facelink.contract.FaceAttributeListener;
import com.alibaba.android.luffy.biz.facelink.event.FaceLinkAgainEvent;
import com.alibaba.android.luffy.biz.facelink.helper.AnimationHelper;
import com.alibaba.android.luffy.biz.facelink.model.FaceAttributeBean;
import com.alibaba.android.luffy.biz.facelink.presenter.StarFaceListPresenter;
import com.alibaba.android.luffy.biz.offline.ConnectionState;
import com.alibaba.android.luffy.commons.ScreenUtils;
import com.alibaba.android.luffy.share.ShareActionUtil;
import com.alibaba.android.luffy.share.ShareDialog;
import com.alibaba.android.luffy.share.ShareListener;
import com.alibaba.android.luffy.tools.AliYunPicServerUtils;
import com.alibaba.android.luffy.tools.DensityUtil;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.tools.ActivityStack;
import com.alibaba.android.luffy.tools.ImageUtil;
import com.alibaba.android.luffy.tools.TextHighlighter;
import com.alibaba.android.luffy.widget.CircleIndicator;
import com.alibaba.android.luffy.widget.dialog.RBDialog;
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

public class SelfCompareSuperStarDialog extends DialogFragment implements View.OnClickListener, View.OnTouchListener {

    /**
     * Remote URL of the user's face. Every avatar falls back to it when a match has no user
     * picture of its own.
     */
    private String mFaceUrl;
    private String mUserName;
    private String mLabel;
    private ImageView mCloseBtn;
    private LinearLayout mShareLayout;
    private FaceSearchStarBean mStarBean;
    private FaceAttributeListener mListener;
    /**
     * Created in onCreateView after initView, so code reached before that point sees null; each
     * use checks for null first.
     */
    private StarFaceListPresenter mPreseneter;
    private ViewPager mStartViewPager;
    private StarResultViewPagerAdapter mAdapter;
    private FaceAttributeBean mAttributeBean;
    /**
     * One inflated page per pager position, at the same index as the pager. Deletion removes from
     * it by mCurrentPosition.
     */
    private List<View> mViewList = new ArrayList<>();
    /**
     * Set only by the compare-again button. onDismiss reads it to skip the one-time notice dialog.
     */
    private boolean isCompareAgain = false;
    private CircleIndicator mCircleIndicator;
    /**
     * Pager index of the page on screen. The match it shows is at size-1-mCurrentPosition in the
     * result list. Deleting the last remaining page can set it to -1.
     */
    private int mCurrentPosition = 0;

    private static final String TAG = SelfCompareSuperStarDialog.class.getSimpleName();

    /**
     * Stores the callback that onDismiss calls with onCancel(null, null) while the host activity
     * is still alive.
     */
    public void setListener(FaceAttributeListener listener) {
        this.mListener = listener;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Gives the window the star dialog animation style once the dialog exists, since
        // getDialog() is available by this point.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.star_dialog_animation;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Uses the face-link dialog theme; onResume later stretches the window to match the parent
        // in both directions.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_FaceLink_DialogFragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with a null parent, so layout params from the XML root are not applied.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_self_attribute, null, false);
        // Must come before initView, which calls setThirdShareView on the share-layout fields this
        // sets; swapped, those fields would still be null.
        initThirdView(view);
        initView(view);
        initGestureDetector();
        mPreseneter = new StarFaceListPresenter();
        return view;
    }

    private void initView(View view) {
        // Reads all inputs from the fragment arguments, so the dialog must be created with an
        // arguments Bundle holding these keys. The star result and the attribute bean may be
        // missing; each use checks them for null.
        mUserName = getArguments().getString("extra_face_link_username");
        mFaceUrl = getArguments().getString("extra_remote_face_url");
        mLabel = getArguments().getString("extra_face_link_label");
        mStarBean = (FaceSearchStarBean) getArguments().getSerializable("extra_face_link_star_result");
        mAttributeBean = (FaceAttributeBean) getArguments().getSerializable("extra_face_link_attribute");
        mShareLayout = (LinearLayout) view.findViewById(R.id.ll_self_compare_star_layout);
        mStartViewPager = (ViewPager) view.findViewById(R.id.vp_self_star_compare_result);
        mCircleIndicator = (CircleIndicator) view.findViewById(R.id.circle_point_select_star_result);
        setBeautyResult(view);


        // With no matches, the pager holds one page that shows only the user's avatar, and the
        // indicator stays invisible. The share layout uses its no-star form.
        if (mStarBean == null || mStarBean.getStarFacePersonalResults() == null || mStarBean.getStarFacePersonalResults().size() <= 0) {
            mViewList.add(setStarResult(null));
            setThirdShareView(null);
            mCircleIndicator.setVisibility(View.INVISIBLE);
        } else {
            int size = mStarBean.getStarFacePersonalResults().size();
            // The dot indicator shows only when there are at least two pages to swipe between.
            if (size > 1) {
                mCircleIndicator.setVisibility(View.VISIBLE);
            } else {
                mCircleIndicator.setVisibility(View.INVISIBLE);
            }
            // The last result becomes page 0, so it takes the current face URL as its user
            // picture. Other results keep whatever user picture they came with.
            mStarBean.getStarFacePersonalResults().get(size - 1).setUserPic(mFaceUrl);

            // Walks the list backwards. For three results [A, B, C], the pages are C, B, A, and
            // page 0 is the last result.
            for (int i = size -1 ; i >=0 ;i--) {
                mViewList.add(setStarResult(mStarBean.getStarFacePersonalResults().get(i)));
            }
            // The share layout starts on page 0's match, the last entry in the list.
            setThirdShareView(mStarBean.getStarFacePersonalResults().get(size - 1));
        }
        mAdapter = new StarResultViewPagerAdapter();
        mAdapter.setViewList(mViewList);
        mStartViewPager.setAdapter(mAdapter);
        mStartViewPager.addOnPageChangeListener(mPageChangeListener);
        mCircleIndicator.setViewPager(mStartViewPager);

        // A long press on the root opens the same delete prompt as the pages.
        view.findViewById(R.id.ll_self_compare_root_view).setOnLongClickListener(mDeleteLongClickListener);
    }

    /**
     * Builds one pager page. A null result hides the star and score rows and shows only the user's
     * avatar and name. Otherwise it shows both avatars, the star name and the formatted score. The
     * user avatar uses the result's own picture when present and falls back to mFaceUrl.
     */
    private View setStarResult(FaceSearchStarResult starResult) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.star_compare_result_view, null, false);
        LinearLayout starLayout = (LinearLayout) view.findViewById(R.id.ll_self_star_layout);
        LinearLayout scoreLayout = (LinearLayout) view.findViewById(R.id.ll_self_score_layout);
        SimpleDraweeView selfAvatar = (SimpleDraweeView) view.findViewById(R.id.iv_self_avatar);
        SimpleDraweeView starAvatar = (SimpleDraweeView) view.findViewById(R.id.iv_star_avatar);
        TextView mThirdScoreText = (TextView) view.findViewById(R.id.tv_compare_self_score);
        TextView mThirdCompareStarName = (TextView) view.findViewById(R.id.tv_compare_star_name);
        TextView mThirdSelfName = (TextView) view.findViewById(R.id.tv_compare_username);

        // Both avatars send their clicks to onClick, which opens the picture of the current page's
        // match full screen.
        selfAvatar.setOnClickListener(this);
        starAvatar.setOnClickListener(this);
        view.findViewById(R.id.ll_compare_item_root_view).setOnLongClickListener(mDeleteLongClickListener);
        selfAvatar.setOnLongClickListener(mDeleteLongClickListener);
        starAvatar.setOnLongClickListener(mDeleteLongClickListener);

        mThirdSelfName.setText(mUserName);
        if (starResult == null) {
            starLayout.setVisibility(View.GONE);
            scoreLayout.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(mFaceUrl)) {
                // Avatars are requested as circle images sized to 90dp in pixels.
                String url = AliYunPicServerUtils.getCircleAvatarUrl(mFaceUrl, DensityUtil.dip2px(getContext(), 90f));
                selfAvatar.setImageURI(url);
            }
        } else {
            starLayout.setVisibility(View.VISIBLE);
            scoreLayout.setVisibility(View.VISIBLE);
            mThirdCompareStarName.setText(starResult.getStarName());
            String starAvatarUrl = AliYunPicServerUtils.getCircleAvatarUrl(starResult.getStarAvatar(), DensityUtil.dip2px(getContext(), 90f));
            starAvatar.setImageURI(starAvatarUrl);
            String starScore = TextHighlighter.getPercentFormat(starResult.getScore(), 2, 1);
            mThirdScoreText.setText(starScore);
            if (TextUtils.isEmpty(starResult.getUserPic())) {
                String userAvatarUrl = AliYunPicServerUtils.getCircleAvatarUrl(mFaceUrl, DensityUtil.dip2px(getContext(), 90f));
                selfAvatar.setImageURI(userAvatarUrl);
            } else {
                String userAvatarUrl = AliYunPicServerUtils.getCircleAvatarUrl(starResult.getUserPic(), DensityUtil.dip2px(getContext(), 90f));
                selfAvatar.setImageURI(userAvatarUrl);
            }
        }
        return view;
    }

    /**
     * Wires the close, share and compare-again buttons. It fills the beauty score, the age and the
     * label, but only when their sources exist.
     */
    private void setBeautyResult(View view) {
        mCloseBtn = (ImageView) view.findViewById(R.id.iv_self_star_close);
        mCloseBtn.setOnClickListener(this);
        view.findViewById(R.id.iv_self_star_share).setOnClickListener(this);
        view.findViewById(R.id.iv_self_compare_again).setOnClickListener(this);
        // The root is made clickable so it keeps receiving the gesture stream; onTouch passes
        // every event to the fling detector.
        view.findViewById(R.id.fl_self_star_root_view).setOnTouchListener(this);
        view.findViewById(R.id.fl_self_star_root_view).setClickable(true);
        view.findViewById(R.id.iv_self_star_share).setOnLongClickListener(mDeleteLongClickListener);
        view.findViewById(R.id.iv_self_compare_again).setOnLongClickListener(mDeleteLongClickListener);

        TextView beautyScore = (TextView) view.findViewById(R.id.tv_self_beauty_score);
        TextView selfAge = (TextView) view.findViewById(R.id.tv_self_age);
        if (mAttributeBean != null) {
            // Counts the beauty score up from 0 to its value over one second.
            AnimationHelper.RiseNumberAnimation(beautyScore, 0, mAttributeBean.getBeauty(), 1000L);
            selfAge.setText(String.valueOf(mAttributeBean.getAge()));
        }

        TextView compareLabel = (TextView) view.findViewById(R.id.tv_self_compare_label);
        // Without a label, the text view keeps its layout default.
        if (!TextUtils.isEmpty(mLabel))
            compareLabel.setText(mLabel);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_self_star_close:
                // Each branch logs its own analytics event before acting.
                AnalyticsTracker.onEvent(getActivity(), "facescan_star_close", null);
                dismiss();
                break;
            case R.id.iv_self_compare_again:
                AnalyticsTracker.onEvent(getActivity(), "facescan_star_again", null);
                // Set before dismiss, because dismiss leads to onDismiss, which reads this flag to
                // skip the notice dialog.
                isCompareAgain = true;
                // Posts an event on the default bus to ask whoever is subscribed to restart the
                // scan.
                EventBus.getDefault().post(new FaceLinkAgainEvent());
                dismiss();
                break;
            case R.id.iv_self_star_share:
                AnalyticsTracker.onEvent(getActivity(), "facescan_star_share", null);
                ShareDialog shareDialog = ShareDialog.newInstance();
                shareDialog.setListener(new ShareListener() {
                    @Override
                    public void onShareItem(int itemIndex) {
                        // item 0 shares inside the app, the others go to third-party platforms
                        if (itemIndex == 0) {
                            AnalyticsTracker.onEvent(getActivity(), "facescan_star_share_Lanlan", null);
                            shareStarToLanLan();
                        } else {
                            shareToThirdPlat(itemIndex);
                        }
                    }
                });
                shareDialog.show(getActivity().getSupportFragmentManager(), "shareDialog");
                break;
            case R.id.iv_self_avatar:
                if (mStarBean != null && mStarBean.getStarFacePersonalResults() != null && mStarBean.getStarFacePersonalResults().size() > 0){
                    int size = mStarBean.getStarFacePersonalResults().size();
                    // The current page maps back to size-1-mCurrentPosition in the result list.
                    // With no matches, the raw face URL is shown instead.
                    jumpToBigImagePreviewActivity(mStarBean.getStarFacePersonalResults().get(size -1 - mCurrentPosition).getUserPic());
                } else {
                    jumpToBigImagePreviewActivity(mFaceUrl);
                }
                break;
            case R.id.iv_star_avatar:
                if (mStarBean != null && mStarBean.getStarFacePersonalResults() != null && mStarBean.getStarFacePersonalResults().size() > 0){
                    int size = mStarBean.getStarFacePersonalResults().size();
                    // With no matches there is no star avatar, so the click does nothing.
                    jumpToBigImagePreviewActivity(mStarBean.getStarFacePersonalResults().get(size -1 - mCurrentPosition).getStarAvatar());
                }
                break;
        }
    }

    private void jumpToBigImagePreviewActivity(String avatarUrl) {
        RBActivityLauncherUtils.enterShowImageActivity(getActivity(), avatarUrl, false);
        // Passing 0 and 0 turns off the activity transition animation for the preview.
        getActivity().overridePendingTransition(0, 0);
    }

    /**
     * Captures the visible result area as a bitmap and opens the in-app post editor with it. The
     * close button and indicator are hidden and a share background is set only for the capture,
     * then restored. The indicator comes back only with two or more matches, the same rule
     * initView uses.
     */
    private void shareStarToLanLan() {
        mCloseBtn.setVisibility(View.GONE);
        mCircleIndicator.setVisibility(View.INVISIBLE);
        mShareLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_compare_self_share));
        mShareLayout.setDrawingCacheEnabled(true);
        // Copies the drawing cache before disabling it, because turning the cache off can discard
        // the bitmap it returned.
        Bitmap bitmap = Bitmap.createBitmap(mShareLayout.getDrawingCache());
        mShareLayout.setDrawingCacheEnabled(false);
        mShareLayout.setBackgroundDrawable(null);
        mCloseBtn.setVisibility(View.VISIBLE);
        if (mStarBean != null && mStarBean.getStarFacePersonalResults() != null && mStarBean.getStarFacePersonalResults().size() > 1)
            mCircleIndicator.setVisibility(View.VISIBLE);
        if (bitmap != null) {
            // Writes the bitmap to a file at quality 80. An empty path means the write failed, and
            // nothing is opened.
            String picPath = ImageUtil.decodeBitmapToFile(getContext(), bitmap, 80);
            if (!TextUtils.isEmpty(picPath)) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("uri", Uri.fromFile(new File(picPath)));
                bundle.putInt("play_mode", 5);
                // The default post text depends on whether any match exists. The star version is
                // used as soon as one result is present.
                if (mStarBean != null && mStarBean.getStarFacePersonalResults() != null && mStarBean.getStarFacePersonalResults().size() >= 1) {
                    bundle.putString("default_text", getString(R.string.compare_self_share_has_star_text));
                } else {
                    bundle.putString("default_text", getString(R.string.compare_self_share_no_star_text));
                }
                bundle.putBoolean("is_at_user", false);
                bundle.putInt("ratio", 1);
                bundle.putInt("goto_page", 0);
                // Attaches the post metadata built from the match on the current page, along with
                // the saved file path and the bitmap size.
                bundle.putSerializable("star_post_info", (Serializable) makeStarPostInfo(picPath, bitmap));
                RBActivityLauncherUtils.enterSendEditActivity(getActivity(), 18, 2, bundle);
            }
        }
    }

    /**
     * Shares the hidden share layout that setThirdShareView keeps filled for the current page. It
     * renders the layout to a bitmap, saves it, and passes the path and platform index to the
     * share helper. If the cache bitmap is null, the cache is left enabled and nothing is shared.
     */
    private void shareToThirdPlat(int itemType) {
        mThirdShareView.setDrawingCacheEnabled(true);
        Bitmap bitmap = mThirdShareView.getDrawingCache();
        if (bitmap != null) {
            bitmap = Bitmap.createBitmap(bitmap);
            mThirdShareView.setDrawingCacheEnabled(false);
            if (bitmap != null) {
                String picPath = ImageUtil.decodeBitmapToFile(getContext(), bitmap, 80);
                if (!TextUtils.isEmpty(picPath)) {
                    ShareActionUtil.shareToThirdPlat(getActivity(), itemType, picPath, true);
                }
            }
        }
    }

    /**
     * Builds the string map attached to an in-app post. With no matches, the picture size and
     * similarity are "0", and the star URL and name are null. Otherwise the values come from the
     * result at size-1-mCurrentPosition, and the picture size comes from the bitmap. With three
     * results on page 1, that is index 1. Age and beauty fall back to "0" without an attribute
     * bean. A null result at that index leaves the map empty.
     */
    private Map<String, String> makeStarPostInfo(String filePath, Bitmap bitmap) {
        Map<String, String> params = new HashMap<>();
        if (mStarBean == null || mStarBean.getStarFacePersonalResults() == null || mStarBean.getStarFacePersonalResults().size() <= 0) {
            params.put("starPostPicURL", filePath);
            params.put("starPostPicHeight", String.valueOf(0));
            params.put("starPostPicWidth", String.valueOf(0));
            params.put("starPostUserURL", mFaceUrl);
            params.put("starPostStarURL", null);
            params.put("starPostUserName", mUserName);
            params.put("starPostStarName", null);
            params.put("starPostSimiler", String.valueOf(0));
            if (mAttributeBean != null) {
                params.put("starPostFaceAge", String.valueOf(mAttributeBean.getAge()));
                params.put("starPostFaceScore", String.valueOf(mAttributeBean.getBeauty()));
            } else {
                params.put("starPostFaceAge", String.valueOf(0));
                params.put("starPostFaceScore", String.valueOf(0));
            }
            params.put("labels", mLabel);
        } else {
            int size = mStarBean.getStarFacePersonalResults().size();
            int height = bitmap == null ? 0 : bitmap.getHeight();
            int width = bitmap == null ? 0 : bitmap.getWidth();
            FaceSearchStarResult result = mStarBean.getStarFacePersonalResults().get(size - 1 - mCurrentPosition);
            if (result != null) {
                params.put("starPostPicURL", filePath);
                params.put("starPostPicHeight", String.valueOf(height));
                params.put("starPostPicWidth", String.valueOf(width));
                params.put("starPostUserURL", result.getUserPic());
                params.put("starPostStarURL", result.getStarAvatar());
                params.put("starPostUserName", mUserName);
                params.put("starPostStarName", result.getStarName());
                params.put("starPostSimiler", String.valueOf(result.getScore()));
                if (mAttributeBean != null) {
                    params.put("starPostFaceAge", String.valueOf(mAttributeBean.getAge()));
                    params.put("starPostFaceScore", String.valueOf(mAttributeBean.getBeauty()));
                } else {
                    params.put("starPostFaceAge", String.valueOf(0));
                    params.put("starPostFaceScore", String.valueOf(0));
                }
                params.put("labels", mLabel);
            }
        }
        return params;
    }

    /**
     * Minimum upward travel, in pixels, for a fling to close the dialog.
     */
    private static final int MIN_FLING_DISTANCE = 200;
    private GestureDetector gestureDetector;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every touch on the root goes through the detector, and its return value says whether the
        // event was consumed.
        return gestureDetector.onTouchEvent(event);
    }

    private void initGestureDetector() {
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            public boolean onFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {
                // Only upward flings count, since the start Y minus the end Y must exceed 200. A
                // fling from y=900 to y=650 gives 250 and dismisses. One from 900 to 750 gives 150
                // and is ignored. Every fling is reported as handled.
                if ((me1.getY() - me2.getY()) > MIN_FLING_DISTANCE)
                    SelfCompareSuperStarDialog.this.dismiss();
                return true;
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Skips all follow-up when the activity is gone or finishing, so no new dialog is shown on
        // a dying activity.
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (mListener != null) {
                mListener.onCancel(null, null);
            }
            if (mPreseneter != null) {
                mPreseneter.cancel();
            }
            // The notice dialog shows at most once per install of the preference. The flag
            // defaults to true and is stored as false just before the first showing. It is also
            // skipped when the dialog closed through compare-again.
            boolean isShowNoticeDialog = PreferenceUtils.getInstance().getBoolean("key_is_show_compare_notice_dialog", true);
            if (!isCompareAgain && isShowNoticeDialog && getActivity() != null && !getActivity().isFinishing()) {
                PreferenceUtils.getInstance().savePreferences("key_is_show_compare_notice_dialog", false);
                CompareStarNoticeDialog noticeDialog = new CompareStarNoticeDialog();
                noticeDialog.show(getActivity().getSupportFragmentManager(), "dialog");
            }
        }
    }

    @Override
    public void onResume() {
        if (getDialog() != null) {
            // Stretches the dialog window to fill the parent on each resume, after the theme has
            // been applied.
            getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            // Clears the animation style that onActivityCreated set on the window attributes.
            getDialog().getWindow().getAttributes().windowAnimations = 0;
        }
        super.onResume();
    }

    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {
        }

        @Override
        public void onPageSelected(int i) {
            // Keeps the current index in step with the pager and points the hidden share layout at
            // the matching result, at size-1-i.
            mCurrentPosition = i;
            if (mStarBean != null && mStarBean.getStarFacePersonalResults() != null) {
                int size = mStarBean.getStarFacePersonalResults().size();
                setThirdShareView(mStarBean.getStarFacePersonalResults().get(size -1 - i));
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    };

    private View.OnLongClickListener mDeleteLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            // Long presses on the share and compare-again buttons are consumed without a prompt,
            // so they do nothing.
            if (view.getId() == R.id.iv_self_compare_again || view.getId() == R.id.iv_self_star_share) {
                return true;
            }
            // With no matches there is nothing to delete; the press is consumed silently.
            if (mStarBean == null || mStarBean.getStarFacePersonalResults() == null || mStarBean.getStarFacePersonalResults().size() <= 0)
                return true;
            // The confirmation dialog is built on the activity at the top of the app's activity
            // stack.
            final Context context = ActivityStack.getInstance().getTopActivity();
            new RBDialog.Builder(context)
                    .setMessage(context.getString(R.string.face_compare_delete_item_text))
                    .setPositiveMessage(context.getString(R.string.sure))
                    .setColorPositive(R.color.main_bar_camera_color)
                    .setPositiveListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Deletion goes ahead only when this network check returns false;
                            // otherwise the confirm click does nothing and the prompt stays open.
                            if (ConnectionState.getInstance().checkNetworkState(true)) return;
                            // pages are shown in reverse order of the result list
                            int index = mStarBean.getStarFacePersonalResults().size() - 1 - mCurrentPosition;
                            long starId = mStarBean.getStarFacePersonalResults().get(index).getStarId();
                            // Removes the match locally and asks the presenter to delete it by
                            // star ID. The page is then removed at the pager index, which keeps
                            // both lists in step.
                            mStarBean.getStarFacePersonalResults().remove(index);
                            if (mPreseneter != null) {
                                mPreseneter.DeleteStarFaceList(starId);
                            }
                            mViewList.remove(mCurrentPosition);
                            mAdapter.setViewList(mViewList);
                            // The adapter is re-set so the pager rebuilds its pages from the
                            // shortened list.
                            mStartViewPager.removeAllViews();
                            mStartViewPager.setAdapter(mAdapter);
                            // Clamps the position when the last page was removed. With 3 pages and
                            // page 2 deleted, 2 pages remain and the position becomes 1. Deleting
                            // the only page gives -1.
                            mCurrentPosition = mCurrentPosition >= mViewList.size() ? mViewList.size() - 1 : mCurrentPosition;
                            mStartViewPager.setCurrentItem(mCurrentPosition);
                            mCircleIndicator.setCurrentPosition(mCurrentPosition);
                            mCircleIndicator.setViewPager(mStartViewPager);
                            // The share view follows the result now on the current page, using the
                            // same reverse index as the pager. It is skipped when no page remains.
                            if (mCurrentPosition >= 0 && mCurrentPosition < mStarBean.getStarFacePersonalResults().size()) {
                                setThirdShareView(mStarBean.getStarFacePersonalResults().get(mStarBean.getStarFacePersonalResults().size() - 1 - mCurrentPosition));
                            }
                            dialogInterface.dismiss();
                            // Once the final match is deleted, the whole result dialog closes.
                            if (mStarBean.getStarFacePersonalResults().size() == 0) {
                                SelfCompareSuperStarDialog.this.dismiss();
                            }
                        }
                    })
                    .setNegativeMessage(context.getString(R.string.cancel))
                    .setColorPositive(R.color.main_bar_camera_color)
                    .setNegativeListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Cancel only closes the prompt and changes nothing.
                            dialogInterface.dismiss();
                        }
                    })
                    .create().show();
            return true;
        }
    };

    //----------------------------------------------------------------------------------分享到第三方的View------------------------------------------------------------------------
    private LinearLayout mThirdShareView;
    /**
     * The fields from here down belong to the share layout, which sits off-screen and is rendered
     * to an image for sharing to other platforms.
     */
    private TextView mThirdTitleView;
    private SimpleDraweeView mThirdSelfAvatar;
    private TextView mThirdSelfName;
    private LinearLayout mThirdScoreView;
    private TextView mThirdScoreText;
    private LinearLayout mThirdCompareView;
    private SimpleDraweeView mThirdCompareAvatar;
    private TextView mThirdCompareName;
    private TextView mThirdAgeText;
    private TextView mThirdLabelText;
    private TextView mThirdBeautyText;
    private TextView mThirdShareName;

    /**
     * Finds the share layout's views. The layout is moved to the screen's width on the X axis, so
     * it still lays out and can draw to a bitmap while sitting just past the right edge.
     */
    private void initThirdView(View view) {
        View shareThirdView = view.findViewById(R.id.self_share_to_third_layout);
        shareThirdView.setX(ScreenUtils.getScreenWidthPx());
        mThirdShareView = (LinearLayout) shareThirdView.findViewById(R.id.ll_self_share_layout);
        mThirdTitleView = (TextView) shareThirdView.findViewById(R.id.tv_self_share_third_title);

        mThirdSelfAvatar = (SimpleDraweeView) shareThirdView.findViewById(R.id.iv_self_share_third_avatar);
        mThirdSelfName = (TextView) shareThirdView.findViewById(R.id.tv_self_share_third_compare_username);
        mThirdScoreView = (LinearLayout) shareThirdView.findViewById(R.id.ll_self_share_third_score_layout);
        mThirdScoreText = (TextView) shareThirdView.findViewById(R.id.tv_self_share_third_compare_score);
        mThirdCompareView = (LinearLayout) shareThirdView.findViewById(R.id.ll_self_share_third_star_layout);
        mThirdCompareAvatar = (SimpleDraweeView) shareThirdView.findViewById(R.id.iv_self_share_third_star_avatar);
        mThirdCompareName = (TextView) shareThirdView.findViewById(R.id.tv_self_share_third_compare_star_name);
        mThirdAgeText = (TextView) shareThirdView.findViewById(R.id.tv_self_share_third_age);
        mThirdLabelText = (TextView) shareThirdView.findViewById(R.id.tv_self_share_third_compare_label);
        mThirdBeautyText = (TextView) shareThirdView.findViewById(R.id.tv_self_share_third_beauty_score);
        mThirdShareName = (TextView) shareThirdView.findViewById(R.id.tv_share_third_username);
    }

    /**
     * Refills the hidden share layout for one match, or for the no-match case when given null.
     * With a match, it shows the score and the star; the star avatar URL is used as given, not
     * through the circle-avatar helper. The user avatar follows the same fallback to mFaceUrl as
     * the pager pages. Name, age, beauty, label and the formatted share name are refreshed on
     * every call.
     */
    private void setThirdShareView(FaceSearchStarResult starResult){
        if (starResult == null) {
            mThirdScoreView.setVisibility(View.GONE);
            mThirdCompareView.setVisibility(View.GONE);
            String url = AliYunPicServerUtils.getCircleAvatarUrl(mFaceUrl, DensityUtil.dip2px(getContext(), 90f));
            mThirdSelfAvatar.setImageURI(url);
            mThirdTitleView.setText(getString(R.string.compare_self_share_no_star_text));
        } else {
            mThirdScoreView.setVisibility(View.VISIBLE);
            mThirdCompareView.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(starResult.getUserPic())) {
                String userAvatarUrl = AliYunPicServerUtils.getCircleAvatarUrl(mFaceUrl, DensityUtil.dip2px(getContext(), 90f));
                mThirdSelfAvatar.setImageURI(userAvatarUrl);
            } else {
                String userAvatarUrl = AliYunPicServerUtils.getCircleAvatarUrl(starResult.getUserPic(), DensityUtil.dip2px(getContext(), 90f));
                mThirdSelfAvatar.setImageURI(userAvatarUrl);
            }
            mThirdTitleView.setText(getString(R.string.compare_self_share_has_star_text));
            String starScore = TextHighlighter.getPercentFormat(starResult.getScore(), 2, 1);
            mThirdScoreText.setText(starScore);
            mThirdCompareAvatar.setImageURI(starResult.getStarAvatar());
            mThirdCompareName.setText(starResult.getStarName());
        }
        mThirdSelfName.setText(mUserName);
        if (mAttributeBean != null) {
            mThirdAgeText.setText(String.valueOf(mAttributeBean.getAge()));
            // The beauty value is inserted as a string into a localized percent format.
            mThirdBeautyText.setText(String.format(getString(R.string.self_beauty_percent_text), String.valueOf(mAttributeBean.getBeauty())));
        }
        if (!TextUtils.isEmpty(mLabel)) mThirdLabelText.setText(mLabel);
        // The user name fills the share-name format string.
        mThirdShareName.setText(String.format(getString(R.string.format_share_third_plat_name), mUserName));
    }
}
