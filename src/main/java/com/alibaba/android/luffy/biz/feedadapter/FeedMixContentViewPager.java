/*
 * Shows a feed post's mixed media items in a horizontal pager that plays video when its page is
 * selected, with mute control, face-detection icons and a similar-feed entry. setContents turns a
 * FeedPostBean into FeedMediaData items through the inner MixMediaBuilder and hands the same list
 * to a FeedMixContentAdapter. That builder also makes each page's overlay views. A page-change
 * listener pauses every attached video, starts the selected one when allowed, and keeps the dot
 * indicator and FeedUserPostViewController in step. Face icon taps start detection through
 * FeedFaceDetectUtils, whose callbacks find the page again by looking up the item in mediaList.
 */
package com.alibaba.android.luffy.biz.feedadapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.effectcamera.bean.PicScanFaceBean;
import com.alibaba.android.luffy.biz.effectcamera.widget.PictureFaceView;
import com.alibaba.android.luffy.biz.feedadapter.event.UnregDetectGuideEvent;
import com.alibaba.android.luffy.biz.feedadapter.utils.FeedFaceDetectUtils;
import com.alibaba.android.luffy.biz.feedadapter.utils.FeedUserPostViewController;
import com.alibaba.android.luffy.tools.OssImageUrlBuilder;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.luffy.tools.ActivityStack;
import com.alibaba.android.luffy.widget.FeedMediaData;
import com.alibaba.android.luffy.widget.FeedMediaPagerContainer;
import com.alibaba.android.luffy.widget.MediaData;
import com.alibaba.android.luffy.widget.MediaPagerAdapter;
import com.alibaba.android.luffy.invite.InviteCodeManager;
import com.alibaba.android.rainbow_data_remote.model.bean.UserFaceSearchBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.FeedPostBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.SubMixContent;
import com.alibaba.android.rainbow_infrastructure.rbplayer.view.RBVideoView;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;
import com.alibaba.android.rainbow_infrastructure.tools.NetworkUtils;
import com.alibaba.android.rainbow_infrastructure.tools.StringUtils;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;
import com.alibaba.rainbow.commonui.DisplayUtils;
import com.alibaba.rainbow.commonui.view.DotIndicator;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 实现自动播放，混合分享支持
 */
public class FeedMixContentViewPager extends ViewPager implements RBVideoView.MuteStateListener, MediaPagerAdapter.OnPageClickListener {
    private static final int defaultMargin = DisplayUtils.dp2px(15);
    private final String tag = "FeedMixContentViewPager";
    /**
     * The adapter holds this same list reference (see initAdapter), so setContents must pass the
     * new list to the adapter after it replaces this one.
     */
    private List<FeedMediaData> mediaList = new ArrayList<>();
    private FeedMixContentAdapter mediaAdapter;
    private DotIndicator dotIndicator;
    /**
     * Starts muted. It is reapplied to the adapter on each setContents, so a new post keeps the
     * last mute choice.
     */
    private boolean mute = true;
    private RBVideoView.MuteStateListener muteStateCallback;
    private FeedFaceDetectUtils faceDetector = FeedFaceDetectUtils.getInstance();

    /**
     * Shown on the face icon of page 0 only. updateGuideVisibility hides that guide once this flag
     * and showUnregDetectGuide are both false.
     */
    private boolean showDetectGuide = false;
    private boolean showUnregDetectGuide;

    private FeedUserPostViewController indicatorSync;
    private boolean horizontalScrollEnabled;

    /**
     * Passed to the adapter as the decoration bottom margin for the current page each time
     * updateItemLayout runs.
     */
    private int faceIconBottom = defaultMargin;   //图标边距
    /**
     * Lowest bottom margin for the mute button. updateItemLayout only raises it, never lowers it.
     */
    private int originMuteBottom = FeedMediaPagerContainer.SMALL_MARGIN_15DP;
    private int originMuteLeft = DisplayUtils.dp2px(15);
    private float maxViewScale = 1.2f;

    /**
     * One-shot switch: when false, the next page selection pauses videos without starting one, and
     * playItemAt then sets it back to true.
     */
    private boolean playOnSelect = true;

    public FeedMixContentViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // The mute button of video pages is hidden while the pager is dragging or settling
                // and shown again when it goes idle.
                updateVideoMuteVisible(state == ViewPager.SCROLL_STATE_IDLE);
            }

            @Override
            public void onPageSelected(int position) {
                // Page selection is where autoplay happens, subject to network policy and
                // playOnSelect.
                playItemAt(position, true);
                if (dotIndicator != null) {
                    dotIndicator.check(position);
                }
                if (indicatorSync != null) {
                    indicatorSync.setCurrentIndex(position);
                }
            }
        });
        initAdapter();
    }

    /**
     * Builds the bottom-left face-detection button for page pos, or null for a negative index. The
     * button is tagged with pos so that faceIconClickListener can look up its item.
     */
    private View createFaceIconView(int pos) {
        if (pos < 0) {
            return null;
        }
        FrameLayout container = new FrameLayout(getContext());
        FrameLayout.LayoutParams lp =
            new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.BOTTOM;
        container.setLayoutParams(lp);

        ImageView faceIcon = new ImageView(getContext());
        faceIcon.setImageResource(R.drawable.icon_pic_face_detect);
        int size = SystemUtils.dp2px(getContext(), 30);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
        params.gravity = Gravity.BOTTOM;
        params.leftMargin = originMuteLeft;
        faceIcon.setLayoutParams(params);
        // The Integer tag is read back by faceIconClickListener. The guide view below uses the
        // String tag "guide" instead, so the two never clash.
        faceIcon.setTag(pos);
        faceIcon.setOnClickListener(faceIconClickListener);
        container.addView(faceIcon);
        // Only the first page carries the guide bubble, and updateGuideVisibility looks for it
        // only in page 0's view.
        if (pos == 0 && (showDetectGuide || showUnregDetectGuide)) {
            TextView guideView = new TextView(getContext());
            guideView.setBackground(getResources().getDrawable(R.drawable.ico_left_arrow_notice));
            // The unregistered-user text is used only when that guide was asked for and the face
            // invite code is open. Any other case falls back to the normal detect text.
            int text =
                showUnregDetectGuide && InviteCodeManager.getInstance().isFaceInviteCodeOpen() ? R.string.detect_face_text_unregister
                    : R.string.detect_face_text;
            guideView.setText(text);
            int leftMargin = SystemUtils.dp2px(getContext(), 20);
            int bottomMargin = SystemUtils.dp2px(getContext(), 30);
            FrameLayout.LayoutParams params2 =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params2.gravity = Gravity.BOTTOM;
            params2.bottomMargin = bottomMargin;
            params2.leftMargin = leftMargin;
            guideView.setLayoutParams(params2);
            guideView.setMaxWidth(DisplayUtils.dp2px(180));
            guideView.setTag("guide");
            guideView.setTextColor(ContextCompat.getColor(RBApplication.getInstance(), R.color.common_text_color));
            container.addView(guideView);
        }
        return container;
    }

    /**
     * Builds the bottom-right similar-recommend pill for page pos, or null for a negative index.
     * Its wrapping container, not the text view, receives similarClickListener.
     */
    private View createSimilarView(int pos) {
        if (pos < 0) {
            return null;
        }
        FrameLayout container = new FrameLayout(getContext());
        FrameLayout.LayoutParams lp =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        container.setLayoutParams(lp);

        TextView similarView = new TextView(getContext());
        similarView.setBackgroundResource(R.drawable.shape_similar_feed_bg);
        similarView.setText(R.string.similar_recommend);
        similarView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
        similarView.setTextColor(Color.WHITE);
        Drawable drawableRight = getResources().getDrawable(R.drawable.ico_similar_arrow);
        // setCompoundDrawables draws nothing unless bounds are set, so the arrow gets its
        // intrinsic minimum size here.
        drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
        similarView.setCompoundDrawables(null,null,drawableRight,null);
        similarView.setCompoundDrawablePadding(SystemUtils.dp2px(RBApplication.getInstance(), 4));
        similarView.setPadding(SystemUtils.dp2px(RBApplication.getInstance(), 12),0,SystemUtils.dp2px(RBApplication.getInstance(), 15),0);
        similarView.setGravity(Gravity.CENTER);
        int size = SystemUtils.dp2px(getContext(), 30);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, size);
        params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        params.rightMargin = defaultMargin;
        similarView.setLayoutParams(params);
        similarView.setTag(pos);
        container.setOnClickListener(similarClickListener);
        container.addView(similarView);
        return container;
    }

    /**
     * Sets up a single adapter bound to mediaList and registers this pager as its mute and
     * page-click listener. The mute-button left offset and the max scale are taken from the fields
     * as they are at this moment.
     */
    private void initAdapter() {
        mediaAdapter = new FeedMixContentAdapter(getContext(), true);
        mediaAdapter.setShowDraweeProgress(true);
        mediaAdapter.setMediaList(mediaList);
        mediaAdapter.setMuteStateCallback(this);
        mediaAdapter.setZoomable(false);
        mediaAdapter.setNeedLimitRatio(true);
        mediaAdapter.setContainerParamsEnable(false);
        mediaAdapter.setMuteVisible(true);
        mediaAdapter.setUIType(1);
        mediaAdapter.setVideoGravity(Gravity.CENTER);
        mediaAdapter.setOnPageClickListener(this);
        mediaAdapter.setItemBackgroundColor(
            ContextCompat.getColor(getContext(), R.color.rb_bg_color));
        mediaAdapter.setMuteButtonLeft(originMuteLeft);
        mediaAdapter.setMaxViewScale(maxViewScale);
        setAdapter(mediaAdapter);
    }

    /**
     * True only when the adapter finds a PictureFaceView for pos and that view has already
     * finished detection. A null view counts as not detected.
     */
    private boolean isFaceDetected(int pos) {
        PictureFaceView faceView = mediaAdapter.getPictureFaceView(this, pos);
        return faceView != null && faceView.hasDetected();
    }

    /**
     * Only pages currently attached as children are updated. Pages created later get the mute
     * state from the adapter through setMute.
     */
    private void updateVideoMute() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            RBVideoView videoView = child.findViewById(R.id.video);
            if (videoView != null) {
                videoView.getConfiguration().setMute(mute);
            }
        }
    }

    /**
     * Returns early while either guide flag is still set. Once both are false, it hides page 0's
     * guide if it is not already GONE and posts UnregDetectGuideEvent. The event is skipped only
     * when the guide was already GONE or page 0 has no view.
     */
    private void updateGuideVisibility() {
        boolean showing = showDetectGuide || showUnregDetectGuide;
        if (showing) {
            return;
        }
        // The guide only ever exists on page 0, so index 0 is looked up rather than the current
        // item.
        ViewGroup view = mediaAdapter.getCurrentShowView(this, 0);
        if (view == null) {
            return;
        }
        View guide = view.findViewWithTag("guide");
        if (guide != null) {
            int visibility = guide.getVisibility();
            if (visibility == View.GONE) {
                return;
            }
            guide.setVisibility(View.GONE);
        }
        // Both flags are false at this point, so the event always carries false.
        EventBus.getDefault().post(new UnregDetectGuideEvent(showUnregDetectGuide));
    }

    private void updateVideoMuteVisible(boolean isIdle) {
        if (mediaList == null || mediaList.size() == 0) return;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Relies on every attached child carrying an Integer tag under pubplat_item_position.
            // A missing tag would fail the unboxing.
            int pos = (int)child.getTag(R.id.pubplat_item_position);
            RBVideoView videoView = child.findViewById(R.id.video);
            if (videoView != null) {
                // The visibility toggle applies only to items typed "v". Other pages that contain
                // a video view are left alone.
                if("v".equals(mediaList.get(pos).getType())) {
                    videoView.getConfiguration().setMuteVisible(isIdle);
                }
            }
        }

    }

    /**
     * Raises the mute button when the current item is taller, in proportion, than the pager.
     * Example: with a 1000×1000 pager and a 1000×1500 item, the ratio 1.5 exceeds 1.0, the fitted
     * height is 1500, so the margin is (1500−1000)/2 + originMuteBottom = 250 + originMuteBottom.
     * The sizes come from getCurrentItem(), while currentPos is used only for the similar view.
     */
    private void updateItemLayout(int currentPos) {
        float height = getHeight();
        float width = getWidth();
        int curPosition = getCurrentItem();
        if (mediaList != null && mediaList.size() > curPosition) {
            float picHeight = mediaList.get(curPosition).getHeight();
            float picWidth = mediaList.get(curPosition).getWidth();
            int muteBottomMargin = 0;
            boolean needBottom = picHeight / picWidth > height / width;
            if (needBottom) {
                // 图片按宽铺满时超出控件高度的一半，再加上原始底部边距
                muteBottomMargin = (int)((picHeight * width / picWidth - height) / 2 + originMuteBottom);
            }
            // Math.max keeps the margin at least originMuteBottom when the item fits, where
            // muteBottomMargin stays 0.
            mediaAdapter.setMuteButtonBottom(Math.max(muteBottomMargin, originMuteBottom));
            mediaAdapter.setDecorationBottom(curPosition, faceIconBottom);
            // Reapplies the post's stored similar-view flag to the page at currentPos, which
            // updateSimilarView finds among the attached children.
            updateSimilarView(postBean.isShowSimilarView(), currentPos);
        }
    }

    /**
     * Pauses every attached video first, so at most the target keeps playing. It starts the target
     * only if playOnSelect, shouldPlay and the autoplay check all pass, then refreshes the layout
     * margins. An out-of-range position returns before anything is paused.
     */
    private void playItemAt(int position, boolean shouldPlay) {
        if (mediaList == null || mediaList.size() <= position) {
            return;
        }
        // Items typed "g" autoplay whatever NetworkUtils decides. Every other type depends on
        // NetworkUtils.isCanAutoPlay.
        boolean isAutoPlay = NetworkUtils.isCanAutoPlay(getContext()) || "g".equals(mediaList.get(position).getType());
        View target = null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            RBVideoView video = child.findViewById(R.id.video);
            if (video != null) {
                video.pause();
            }
            int pos = (int)child.getTag(R.id.pubplat_item_position);
            if (pos == position) {
                target = child;
            }
        }
        if (playOnSelect) {
            View videoView = target == null ? null : target.findViewById(R.id.video);
            if (videoView instanceof RBVideoView) {
                RBVideoView video = (RBVideoView)videoView;
                if (isAutoPlay && shouldPlay) {
                    video.start();
                }
            }
        } else {
            // Consumes the suppression set by setCurrentItem(item, smooth, false), so later
            // selections autoplay again.
            playOnSelect = true;
        }
        updateItemLayout(position);
    }

    /**
     * When horizontal scrolling has not been enabled, this reports scrollable in both directions
     * whenever an adapter exists, without asking the ViewPager.
     */
    @Override public boolean canScrollHorizontally(int direction) {
        if (horizontalScrollEnabled) {
            return super.canScrollHorizontally(direction);
        }
        return mediaAdapter != null;
    }

    public void enableScrollHorizontally(boolean horizontalScrollEnabled) {
        this.horizontalScrollEnabled = horizontalScrollEnabled;
    }

    /**
     * The suggested size is the first item's stored height, or 0 when there are no items.
     * getAdviseWidth below works the same way for width.
     */
    public int getAdviseHeight() {
        if (mediaList == null || mediaList.size() == 0) {
            return 0;
        }
        return mediaList.get(0).getHeight();
    }

    public int getAdviseWidth() {
        if (mediaList == null || mediaList.size() == 0) {
            return 0;
        }
        return mediaList.get(0).getWidth();
    }

    public boolean getShowUnregDetectGuide() {
        return showUnregDetectGuide;
    }

    public boolean isPlaying() {
        return mediaAdapter != null && mediaAdapter.isCurrentMediaPlaying();
    }

    /**
     * Forwards the adapter's mute change to the outside callback first, then applies it to the
     * pager and to all attached videos.
     */
    @Override public void onMuteStateChanged(boolean isMute) {
        if (muteStateCallback != null) {
            muteStateCallback.onMuteStateChanged(isMute);
        }
        setMute(isMute);
    }

    /**
     * The adapter's position argument is ignored. The current item and the adapter's current view
     * are reported instead, and the same goes for the double and long clicks below.
     */
    @Override public void onPageClicked(int position) {
        if(itemClickListener == null) return;
        itemClickListener.onItemClicked(mediaAdapter.getCurrentView(), getCurrentItem());
    }

    @Override public void onPageDoubleClicked(int position) {
        if(itemClickListener == null) return;
        itemClickListener.onItemDoubleClicked(mediaAdapter.getCurrentView(), getCurrentItem());
    }

    /**
     * Returns false when no listener is set, so the long click is not consumed.
     */
    @Override public boolean onPageLongClicked(int position) {
        return itemClickListener != null && itemClickListener.onItemLongClicked(mediaAdapter.getCurrentView(),
            getCurrentItem());
    }

    public void pause() {
        if (mediaAdapter != null) {
            mediaAdapter.pauseCurrentMedia();
        }
    }

    protected FeedPostBean postBean;
    /**
     * Clears the previous list, then replaces it with one built from the post, or an empty list
     * for null. It rebinds the adapter, resets to page 0 and resets both indicators.
     */
    public void setContents(FeedPostBean postBean) {
        mediaList.clear();
        this.postBean = postBean;
        if(postBean != null)
            mediaList = new MixMediaBuilder(postBean, true).build();
        else
            mediaList = new ArrayList<>();
        if (mediaAdapter == null) {
            initAdapter();
        } else {
            mediaAdapter.setMediaList(mediaList);
        }
        mediaAdapter.setMute(mute);
        mediaAdapter.setVideoPlayButtonVisibleStrategy(2);
        mediaAdapter.setMuteButtonBottom(originMuteBottom);
        if (postBean != null) {
            // Only page 0 gets the post id here. Other pages get it in faceRectResult after face
            // detection.
            mediaAdapter.setPostId(this,0,postBean.getPostId());
        }
        setCurrentItem(0);
        // Deferred with post so it runs after the pager has laid out its child views and their
        // position tags. With shouldPlay false it only pauses videos and updates margins, so a new
        // post never autoplays on bind.
        post(new Runnable() {
            @Override
            public void run() {
                playItemAt(0, false);
            }
        });
        if (dotIndicator != null) {
            dotIndicator.setCount(mediaList.size());
            dotIndicator.check(0);
        }
        if (indicatorSync != null) {
            indicatorSync.setCurrentIndex(0);
        }
    }

    /**
     * Sets playOnSelect before selecting, so passing false keeps the selection's onPageSelected
     * from starting a video. If no selection follows, the flag stays false until the next one.
     */
    public void setCurrentItem(int item, boolean smoothScroll, boolean shouldPlay) {
        playOnSelect = shouldPlay;
        setCurrentItem(item, smoothScroll);
    }

    /**
     * Takes effect on the next updateItemLayout, which runs at each page selection.
     */
    public void setFaceIconBottom(int bottom) {
        faceIconBottom = bottom;
    }

    public void setIndicators(DotIndicator dotIndicator, FeedUserPostViewController indicatorSync) {
        this.dotIndicator = dotIndicator;
        this.indicatorSync = indicatorSync;
    }

    /**
     * Sets the mute button and the current page's decoration to the same bottom margin at once.
     * Later page selections recompute them through updateItemLayout.
     */
    public void setMarginBottom(int bottomMargin) {
        if (mediaAdapter != null) {
            mediaAdapter.setMuteButtonBottom(bottomMargin);
            mediaAdapter.setDecorationBottom(getCurrentItem(), bottomMargin);
        }
    }

    public void setMaxViewScale(float scale) {
        maxViewScale = scale;
        if (mediaAdapter != null) {
            mediaAdapter.setMaxViewScale(scale);
        }
    }

    /**
     * @param mute true：静音，false：非静音
     */
    public void setMute(boolean mute) {
        this.mute = mute;
        if (mediaAdapter != null) {
            mediaAdapter.setMute(mute);
        }
        updateVideoMute();
    }

    public void setMuteStateChangeCallback(RBVideoView.MuteStateListener muteStateChangeCallback) {
        muteStateCallback = muteStateChangeCallback;
    }

    public void setOnItemClickCallback(ItemInteractionListener itemClickCallback) {
        itemClickListener = itemClickCallback;
    }

    /**
     * Used from the next setContents and updateItemLayout onward. It is not pushed to the adapter
     * right away.
     */
    public void setOriginMuteBottom(int originMuteBottom) {
        this.originMuteBottom = originMuteBottom;
    }

    /**
     * Affects only face icons built after the call. The adapter's mute button keeps the left
     * offset it was given in initAdapter.
     */
    public void setOriginMuteLeft(int originMuteLeft) {
        this.originMuteLeft = originMuteLeft;
    }

    /**
     * Any change runs updateGuideVisibility, which hides page 0's guide once both guide flags are
     * false.
     */
    public void setShowDetectGuide(boolean show) {
        showDetectGuide = show;
        updateGuideVisibility();
    }

    public void setShowUnregDetectGuide(boolean showing) {
        showUnregDetectGuide = showing;
        updateGuideVisibility();
    }

    public void start() {
        if (mediaAdapter != null) {
            mediaAdapter.playCurrentMedia();
        }
    }

    /**
     * Asks the adapter to refresh its play state. The isPlaying argument is not read.
     */
    public void updatePlaytState(boolean isPlaying) {
        if (mediaAdapter != null) {
            mediaAdapter.updatePlayState();
        }
    }

    /**
     * Stores the flag on the post, then finds the attached child whose position tag equals
     * currentPos. If none is attached, target stays null and is passed to the adapter as is.
     * Nothing happens without a post.
     */
    public void updateSimilarView(boolean isShow,int currentPos) {
        if(postBean == null) return;
        postBean.setShowSimilarView(isShow);
        int pos;
        View target = null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if(child != null) {
                pos = (int)child.getTag(R.id.pubplat_item_position);
                if (pos == currentPos) {
                    target = child;
                }
            }
        }
        mediaAdapter.setSimilarView((ViewGroup)target,isShow);
    }

    @Override public FeedMixContentAdapter getAdapter() {
        return mediaAdapter;
    }

    /**
     * Reads the page index from the icon's Integer tag and dismisses the detect guide. A page
     * already detected has its face display toggled; otherwise detection starts. That uses the
     * original URL for "p" items and the cover URL for any other type.
     */
    private View.OnClickListener faceIconClickListener = new View.OnClickListener() {
        @Override public void onClick(View v) {
            int position = (int)v.getTag();
            if (mediaList != null && mediaList.size() > position) {
                setShowDetectGuide(false);
                if (isFaceDetected(position)) {
                    mediaAdapter.reverseCurrentShowState(FeedMixContentViewPager.this, position);
                } else {
                    FeedMediaData mediaData = mediaList.get(position);
                    String detectUrl = "p".equals(mediaData.getType()) ? mediaData.getOriginMediaUrl() : mediaData.getCoverUrl();
                    // The FeedMediaData object is passed as the callback's "from" token. The
                    // callbacks use it to find the page again by identity in mediaList.
                    faceDetector.detectFace(mediaData.getuId(), detectUrl, mediaData.getFaceRects(),
                        mediaData.getWidth(), mediaData.getHeight(), faceDetectCallback, mediaData);
                }
            }
        }
    };
    private FeedFaceDetectUtils.FeedFaceDetectCallback faceDetectCallback = new FeedFaceDetectUtils.FeedFaceDetectCallback() {
        @Override public void allInfoResult(Object from, List<PicScanFaceBean> picScanFaceList) {
            // indexOf returns −1 once setContents has replaced the list, so results for a previous
            // post are dropped.
            int position = mediaList.indexOf(from);
            if (position < 0) return;
            mediaAdapter.setPicScanFaceBean(FeedMixContentViewPager.this, position, picScanFaceList, false);
        }

        @Override public void faceRectResult(Object from, List<PicScanFaceBean> picFaceList) {
            int position = mediaList.indexOf(from);
            if (position < 0) return;
            // Face rectangles are passed with the last argument true, while allInfoResult passes
            // false for the same list type.
            mediaAdapter.setPicScanFaceBean(FeedMixContentViewPager.this, position, picFaceList, true);
            if(postBean != null){
                mediaAdapter.setPostId(FeedMixContentViewPager.this, position,postBean.getPostId());
            }
        }

        @Override public void userInfoResult(Object from, List<UserFaceSearchBean> users, String faceRect,
            String url, int width) {
            int position = mediaList.indexOf(from);
            if (position < 0) return;
            mediaAdapter.refreshPictureFaceView(FeedMixContentViewPager.this, position, users, faceRect, url, width);
        }
    };
    /**
     * Opens the similar feed from the top activity with the post id and the joined scene tags. It
     * logs a page click only when the post has scene tags, and it does nothing when no activity is
     * on the stack.
     */
    private View.OnClickListener similarClickListener = v -> {
        Activity topActivity = ActivityStack.getInstance().getTopActivity();
        if (topActivity == null) return;
        RBActivityLauncherUtils.enterSimilarFeed(topActivity, String.valueOf(postBean.getPostId()), StringUtils.arrayToString(postBean.getSceneTags()));
        String[] sceneTags = postBean.getSceneTags();
        if(sceneTags != null && sceneTags.length > 0) {
            Map<String,String> property = new HashMap<>();
            property.put("uid", UserManager.getInstance().getUid());
            property.put("postid",String.valueOf(postBean.getPostId()));
            property.put("tagname",String.valueOf(StringUtils.arrayToString(sceneTags)));
            AnalyticsTracker.onUTPageClick("Page_LANHome","similarrecommendation",property);
        }
    };
    private ItemInteractionListener itemClickListener;

    /**
     * Inner, not static, so that it can build face and similar views with this pager's context,
     * guide flags and click listeners.
     */
    public class MixMediaBuilder extends com.alibaba.android.luffy.biz.home.FeedMediaBuilder {

        public MixMediaBuilder(@NonNull FeedPostBean feedPostBean, boolean needDotIndicator) {
            super(feedPostBean, needDotIndicator);
        }

        /**
         * For "p" items the preview URL is built from the raw URL when empty and written back into
         * the SubMixContent, so later calls reuse it. Other types use the raw URL unchanged.
         */
        private String resolvePreviewUrl(SubMixContent file) {
            if ("p".equals(file.getType())) {
                String previewUrl = file.getPreviewUrl();
                if (TextUtils.isEmpty(previewUrl)) {
                    previewUrl = OssImageUrlBuilder.getFeedPicUrl(file.getUrl());
                    file.setPreviewUrl(previewUrl);
                }
                return previewUrl;
            } else {
                return file.getUrl();
            }
        }

        /**
         * Builds one FeedMediaData per sub-item in order, so index i matches the pager position
         * used for the overlay tags.
         */
        @Override
        protected void addSubMixItems() {
            FeedMediaData mediaData;
            long postId = feedPost.getPostId();
            SubMixContent file;
            for (int i = 0; i < subMixContents.size(); i++) {
                file = subMixContents.get(i);

                mediaData = new FeedMediaData();
                mediaData.setuId(String.valueOf(feedPost.getSenderId()));
                mediaData.setPostId(postId);
                mediaData.setPostModel(post);
                mediaData.setType(file.getType());
                mediaData.setOriginMediaUrl(file.getUrl());
                // This runs before getItemVideoCover. For a "p" item the preview URL is already
                // filled here, so its cover URL becomes that preview URL rather than the file's
                // cover URL.
                mediaData.setMediaUrl(resolvePreviewUrl(file));
                mediaData.setCoverUrl(getItemVideoCover(file));
                mediaData.setWidth((int)file.getWidth());
                mediaData.setHeight((int)file.getHeight());
                mediaData.setDuration(file.getVideoDuration());
                mediaData.setFaceCount(file.getFaceCount());
                mediaData.setFaceRects(file.getFaceRects());
                mediaData.setItemDecoration(getItemDecorationFor(file, i, mediaData));
                mediaData.setItemSimilar(getItemSimilarFor(i));
                mediaItems.add(mediaData);
            }
        }

        /**
         * Items with known faces get this class's face icon. Any other item falls back to the base
         * builder's detect view, if it makes one, which reuses the same click listener.
         */
        public View getItemDecorationFor(SubMixContent file, int index, MediaData mediaData) {
            if (file.getFaceCount() > 0) {
                return createFaceIconView(index);
            }
            View faceView = super.createSubDetectView(file, mediaData);
            if (faceView != null)
                faceView.setOnClickListener(faceIconClickListener);
            return faceView;
        }

        /**
         * The similar pill is added only when the post has at least one scene tag. The same
         * post-level check applies to every item, so either all pages get one or none do.
         */
        public View getItemSimilarFor(int index) {
            if(feedPost == null) return null;
            return (feedPost.getSceneTags() == null || feedPost.getSceneTags().length == 0)
                    ?null:createSimilarView(index);
        }

        /**
         * Uses the cached preview URL, else the cover URL, and caches that choice into previewUrl
         * so the next call returns it directly.
         */
        public String getItemVideoCover(SubMixContent file) {
            String videoCover = file.getPreviewUrl();
            if (TextUtils.isEmpty(videoCover)) {
                videoCover = file.getCoverUrl();
                file.setPreviewUrl(videoCover);
            }
            return videoCover;
        }
    }

    /**
     * Gets the adapter's current view and the pager's current index for each gesture. Returning
     * true from onItemLongClicked consumes the long click.
     */
    public interface ItemInteractionListener {
        void onItemClicked(View v, int pos);
        void onItemDoubleClicked(View v, int pos);

        boolean onItemLongClicked(View v, int pos);
    }
}
