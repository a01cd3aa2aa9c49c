/*
 * Hosts a full-screen media pager for feed posts inside a caller's container and forwards
 * lifecycle, data and display calls to it. attachTo must run first: it builds the pager, adds it
 * to the container and sets attached, and most other methods return early, or return -1 or false,
 * until then. The show methods toggle, so a call while the detail is showing hides it instead.
 * When the multi-post pager is built with slide-up tips, it is wrapped in a layout that carries an
 * up arrow and a one-time tips overlay. A wrapping callback keeps their visibility in step with
 * page changes and closing.
 */
package com.alibaba.android.luffy.tools;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.widget.FeedMediaPagerContainer;
import com.alibaba.android.luffy.widget.FeedMediaPagerControl;
import com.alibaba.android.luffy.widget.FeedMediaViewPager;
import com.alibaba.android.luffy.widget.MultiPostVerticalPagerContainer;
import com.alibaba.android.rainbow_data_remote.model.community.post.FeedPostBean;
import com.alibaba.android.rainbow_infrastructure.tools.PreferenceUtils;
import com.alibaba.android.luffy.tools.DensityUtil;

import java.util.List;

public class PostDetailOverlay {

    /**
     * Preference flag read with a default of true; it is written false on the first page
     * selection, so the tips and their animation appear only until then.
     */
    public static final String SLIDE_UP_TIPS_KEY = "key_show_post_detail_slide_up_tips";
    private FeedMediaPagerControl pagerContainer;
    private View slideUpGroup;
    /**
     * Non-null only after createSlideTipsLayout has run; the code uses it as the sign that the
     * arrow and tips views exist.
     */
    private LottieAnimationView slideUpArrow;
    /**
     * Set from multiPost in attachTo; together with useMultiPostContainer and showSlideUpTips it
     * decides whether the tips layout is built.
     */
    private boolean useCustomContainer = false;
    /**
     * True after a show call that was not followed by a hide; the show methods read it to decide
     * whether to toggle off.
     */
    private boolean detailShown = false;
    private boolean attached = false;
    /**
     * Posted with a 5000 ms delay when the tips appear, and removed when the detail closes or
     * hides, so a pending run is dropped at that point.
     */
    private Runnable hideSlideTipsTask = () -> slideUpGroup.setVisibility(View.GONE);
    private boolean slideGuidanceEnabled = true;

    /**
     * Adds the pager to the wrapper with 20 dp bottom padding for the arrow. It installs a
     * callback that forwards each event to the caller's callback when one exists, then updates the
     * arrow and tips. With no caller callback, getViewFor gives null and isLoadMoreFinished gives
     * true.
     */
    private void bindMediaCallback(FrameLayout group, final FeedMediaPagerControl control, final FeedMediaPagerContainer.MediaActionCallback callback) {
        group.addView((View) control);
        ((View) control).setPadding(0, 0, 0, DensityUtil.dp2px(20f));
        control.setMediaActionCallback(new FeedMediaPagerContainer.MediaActionCallback() {
            @Override
            public View getViewFor(int position, long postId) {
                return callback == null ? null : callback.getViewFor(position, postId);
            }

            @Override
            public boolean isLoadMoreFinished() {
                return callback == null || callback.isLoadMoreFinished();
            }

            @Override
            public void onClose(float finalValue) {
                if (callback != null) {
                    callback.onClose(finalValue);
                }
            }

            @Override
            public void onClosed() {
                if (callback != null) {
                    callback.onClosed();
                }
                // Closing hides both overlay views and cancels the pending auto-hide of the tips.
                if (slideUpArrow != null) {
                    slideUpArrow.setVisibility(View.GONE);
                    slideUpGroup.setVisibility(View.GONE);
                    slideUpGroup.removeCallbacks(hideSlideTipsTask);
                }
            }

            @Override
            public void onLoadMore() {
                if (callback != null) {
                    callback.onLoadMore();
                }
            }

            @Override
            public void onPageSelected(int position, int total, long postId) {
                if (callback != null) {
                    callback.onPageSelected(position, total, postId);
                }
                if (slideUpArrow != null) {
                    // Any page change dismisses the tips. The arrow hides when guidance is off, or
                    // when load-more is finished and this is the last post: with 5 posts and
                    // loading finished, position 4 hides it while position 3 keeps it. It is made
                    // visible only while the detail is showing.
                    slideUpGroup.setVisibility(View.GONE);
                    if (!slideGuidanceEnabled || pagerContainer.isLoadMoreFinished() && position == (pagerContainer.getPostCount() - 1)) {
                        slideUpArrow.setVisibility(View.GONE);
                    } else {
                        if (isShowing()) {
                            slideUpArrow.setVisibility(View.VISIBLE);
                        }
                    }
                }
                // The first page change marks the tips as seen for good.
                if (shouldShowSlideUpTips()) {
                    saveSlideUpTipsShown(false);
                }
            }
        });
    }

    private void saveSlideUpTipsShown(boolean shown) {
        PreferenceUtils.getInstance().putBoolean(SLIDE_UP_TIPS_KEY, shown);
    }

    /**
     * Shared by showPostDetail. Padding and arrow follow slideGuidanceEnabled, so the pager leaves
     * no gap when guidance is off, and the tips show only when guidance is on and they have not
     * been seen.
     */
    private void showDetailWithPosts(List<FeedPostBean> posts, View thumbnail, int position, int roomOffset, Runnable transEndCallback, boolean backPart) {
        if (!attached) {
            return;
        }
        if (detailShown) {
            hideMediaDetailView(1f);
            return;
        }
        if (slideUpArrow != null) {
            if (slideGuidanceEnabled) {
                slideUpArrow.setVisibility(View.VISIBLE);
                ((View) pagerContainer).setPadding(0, 0, 0, DensityUtil.dp2px(20f));
            } else {
                slideUpArrow.setVisibility(View.GONE);
                ((View) pagerContainer).setPadding(0, 0, 0, 0);
            }
            if (slideGuidanceEnabled && shouldShowSlideUpTips()) {
                slideUpGroup.setVisibility(View.VISIBLE);
                slideUpGroup.postDelayed(hideSlideTipsTask, 5000);
            }
        }
        pagerContainer.show(posts, thumbnail, position, roomOffset, backPart, transEndCallback);
        pagerContainer.setMute(false);
        pagerContainer.setShowLiveIcon(true);
        pagerContainer.showActionView();
        detailShown = true;
    }

    private boolean shouldShowSlideUpTips() {
        return PreferenceUtils.getInstance().getBoolean(SLIDE_UP_TIPS_KEY, true);
    }

    /**
     * Builds a FrameLayout holding the pager, then the arrow layout, then the tips layout; later
     * children draw on top, so the overlays sit above the pager.
     */
    private View createSlideTipsLayout(FeedMediaPagerControl pagerControl, FeedMediaPagerContainer.MediaActionCallback callback) {
        Context context = ((View) pagerControl).getContext();
        FrameLayout layout = new FrameLayout(context);
        bindMediaCallback(layout, pagerControl, callback);
        final FeedMediaPagerControl control = pagerControl;
        View.inflate(context, R.layout.vertical_slide_arrow_layout, layout);
        View.inflate(context, R.layout.vertical_slide_tips_layout, layout);
        slideUpGroup = layout.findViewById(R.id.slide_up_group);
        // onDown returns true so the detector keeps receiving the gesture and can report a fling;
        // a tap or any fling dismisses the tips.
        final GestureDetector gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                slideUpGroup.setVisibility(View.GONE);
                // An upward fling moves to the next post
                if (velocityY < 0) {
                    control.setCurrentItem(control.getCurrentItem() + 1, true);
                }
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                slideUpGroup.setVisibility(View.GONE);
                return true;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }
        });
        // Touches on the tips overlay go to the detector, and its return value decides whether the
        // overlay consumes them.
        slideUpGroup.setOnTouchListener((v, event) -> gestureDetector.onTouchEvent(event));
        slideUpArrow = layout.findViewById(R.id.slide_up_arrow);
        slideUpArrow.setVisibility(View.GONE);
        // The tips animation starts only while the tips are still unseen; the arrow animation
        // below always starts, though the arrow stays hidden until a show call.
        if (shouldShowSlideUpTips()) {
            LottieAnimationView slideUpLottie = layout.findViewById(R.id.slide_up_lottie);
            slideUpLottie.setAnimation("slide_updown.json");
            slideUpLottie.setRepeatMode(LottieDrawable.RESTART);
            slideUpLottie.setRepeatCount(LottieDrawable.INFINITE);
            slideUpLottie.playAnimation();
        }
        slideUpArrow.setAnimation("arrow_up.json");
        slideUpArrow.setRepeatMode(LottieDrawable.RESTART);
        slideUpArrow.setRepeatCount(LottieDrawable.INFINITE);
        slideUpArrow.playAnimation();
        return layout;
    }

    /**
     * Single-post form: load-more off, the inflated feed_media_pager layout, and no tips.
     */
    public void attachTo(Context context, ViewGroup container, FeedMediaPagerContainer.MediaActionCallback callback) {
        attachTo(context, container, false, false, callback);
    }

    public int getCurrentPosition() {
        if (!attached) {
            return -1;
        }
        return pagerContainer.getCurrentPosition();
    }

    public long getCurrentPostId() {
        if (!attached) {
            return -1;
        }
        return pagerContainer.getCurrentPostId();
    }

    /**
     * Clears the shown flag before the hide animation starts, so isShowing is already false during
     * it; finalValue is passed through to the pager.
     */
    public void hideMediaDetailView(float finalValue) {
        if (!attached) {
            return;
        }
        detailShown = false;
        pagerContainer.animateHideThenExecute(finalValue, null);
        if (slideUpArrow != null) {
            slideUpArrow.setVisibility(View.GONE);
            slideUpGroup.setVisibility(View.GONE);
            slideUpGroup.removeCallbacks(hideSlideTipsTask);
        }
    }

    public boolean isShowing() {
        return detailShown;
    }

    public void notifyDataSetChanged() {
        if (!attached) {
            return;
        }
        pagerContainer.notifyDataSetChanged(null, false);
    }

    public boolean onBackPressed() {
        if (!attached) {
            return false;
        }
        return pagerContainer.onBackPressed();
    }

    public void onDestroy() {
        if (!attached) {
            return;
        }
        pagerContainer.onDestroy();
    }

    public void onPause() {
        if (!attached) {
            return;
        }
        pagerContainer.onPause();
    }

    public void onResume() {
        if (!attached) {
            return;
        }
        pagerContainer.onResume();
    }

    /**
     * Toggles like showPostDetail, but shows a single main post opened from an entrance view.
     */
    public void playCompilations(View entranceView, FeedPostBean mainPost) {
        if (!attached) {
            return;
        }
        if (detailShown) {
            hideMediaDetailView(1f);
            return;
        }
        pagerContainer.show(mainPost, entranceView);
        pagerContainer.setMute(false);
        pagerContainer.setShowLiveIcon(true);
        pagerContainer.showActionView();
        detailShown = true;
    }

    public void setEnableLoadMore(boolean enableLoadMore) {
        pagerContainer.setEnableLoadMore(enableLoadMore);
    }

    public void setLoadMoreFinished(boolean finished) {
        if (!attached) {
            return;
        }
        pagerContainer.setLoadMoreFinished(finished);
    }

    public void setMute(boolean mute) {
        if (!attached) {
            return;
        }
        pagerContainer.setMute(mute);
    }

    /**
     * Applies the page-change rule for the last post right away, so turning guidance on mid-view
     * shows the arrow only while the detail is showing and not on the final loaded post.
     */
    public void setShowPostDetailSlideGuidance(boolean enable) {
        slideGuidanceEnabled = enable;
        if (slideUpArrow != null) {
            boolean onLastFinished = pagerContainer.isLoadMoreFinished() && pagerContainer.getCurrentPosition() == (pagerContainer.getPostCount() - 1);
            slideUpArrow.setVisibility(enable && isShowing() && !onLastFinished ? View.VISIBLE : View.GONE);
        }
    }

    public void setUTPageTag(String tag) {
        pagerContainer.setUTPageTag(tag);
    }

    /**
     * Null or empty lists are ignored, so such a call never hides a detail that is showing.
     */
    public void showPostDetail(View thumbnail, List<FeedPostBean> posts, int position, int roomOffset, Runnable transEndCallback, boolean backPart) {
        if (!attached || posts == null || posts.isEmpty()) {
            return;
        }
        showDetailWithPosts(posts, thumbnail, position, roomOffset, transEndCallback, backPart);
    }

    /**
     * Toggles like the other show methods; the pager is given the story id to play.
     */
    public void showStoryDetailView(View entranceView, long storyId) {
        if (!attached) {
            return;
        }
        if (detailShown) {
            hideMediaDetailView(1f);
            return;
        }
        pagerContainer.playCompilations(entranceView, storyId);
        pagerContainer.setMute(false);
        pagerContainer.setShowLiveIcon(true);
        pagerContainer.showActionView();
        detailShown = true;
    }

    /**
     * Guards on the pager itself rather than on attached.
     */
    public void updatePostMarkPoiView(boolean updateCurrent) {
        if (pagerContainer != null) {
            pagerContainer.updatePostMarkPoiView(updateCurrent);
        }
    }

    /**
     * useMultiPostContainer defaults to true and showSlideUpTips to false, so this form never
     * builds the tips layout.
     */
    public void attachTo(Context context, ViewGroup container, boolean enableLoadMore, boolean multiPost, FeedMediaPagerContainer.MediaActionCallback callback) {
        attachTo(context, container, enableLoadMore, multiPost, true, false, callback);
    }

    public void attachTo(Context context, ViewGroup container, boolean enableLoadMore, boolean multiPost, boolean useMultiPostContainer, boolean showSlideUpTips, FeedMediaPagerContainer.MediaActionCallback callback) {
        if (container == null) {
            return;
        }
        useCustomContainer = multiPost;
        // multiPost picks one of the two programmatic pagers, which start hidden and fill the
        // container. Otherwise the layout pager is inflated, and enableLoadMore is applied only in
        // that branch.
        if (multiPost) {
            pagerContainer = useMultiPostContainer ? new MultiPostVerticalPagerContainer(context, null) : new FeedMediaViewPager(context, null);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            pagerContainer.setLayoutParams(params);
            pagerContainer.setVisibility(View.GONE);
        } else {
            pagerContainer = (FeedMediaPagerContainer) View.inflate(context, R.layout.feed_media_pager, null);
            pagerContainer.setEnableLoadMore(enableLoadMore);
            pagerContainer.setStableOriginPosition();
        }
        pagerContainer.setMediaActionCallback(callback);
        // The tips wrapper needs all three flags; when it is built, bindMediaCallback calls
        // setMediaActionCallback again with its wrapping callback.
        if (useCustomContainer && useMultiPostContainer && showSlideUpTips) {
            container.addView(createSlideTipsLayout(pagerContainer, callback));
        } else {
            container.addView((View) pagerContainer);
        }
        // Set only after the view is added; a null container leaves the overlay detached.
        attached = true;
    }

    /**
     * Passes the list and the append flag straight to the pager; the no-argument form sends null
     * and false.
     */
    public void notifyDataSetChanged(List<FeedPostBean> posts, boolean append) {
        if (!attached) {
            return;
        }
        pagerContainer.notifyDataSetChanged(posts, append);
    }

}
