/*
 * A black FrameLayout holding a ViewPager fed by a MediaPagerAdapter; it starts GONE. show copies
 * the media into its own list, hands that list to the adapter, jumps to the clamped position and
 * becomes visible, optionally fading in and starting playback. animateHideThenExecute pauses
 * playback and fades out to GONE before running its action. A single tap asks the callback to
 * close, a long press reports the page index, and the static startFaceDetection reveals the face
 * view on a given media's page.
 */
package com.alibaba.android.luffy.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import org.aspectj.lang.JoinPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen gallery of a chat's pictures and videos: a pager over the media, opened at one of
 * them and faded out on close. Taps close it, a long press is reported for the media's actions.
 */
public class ChattingMediaPagerContainer extends FrameLayout {
    /**
     * Length in milliseconds of both the fade-in and the fade-out.
     */
    private static final long ANIM_DURATION = 300L;

    public interface MediaActionCallback {
        void onMore();

        void onClose(float alpha);

        void downLoadMedia(int position);

        void onMediaLongClicked(int position);
    }

    private final ViewPager viewPager;
    private final MediaPagerAdapter adapter;
    /**
     * The container's own copy of the shown media, refilled on each show; indexOf on it gives the
     * page of a media item for startFaceDetection.
     */
    private final List<MediaData> mediaList = new ArrayList<>();
    private MediaActionCallback mediaActionCallback;

    public ChattingMediaPagerContainer(@NonNull Context context) {
        this(context, null);
    }

    public ChattingMediaPagerContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        adapter = new MediaPagerAdapter(context, true);
        adapter.setOnPageClickListener(new MediaPagerAdapter.OnPageClickListener() {
            @Override
            public void onPageClicked(int currentPageIndex) {
                // A single tap asks the owner to close, passing 1f as the alpha.
                if (mediaActionCallback != null) {
                    mediaActionCallback.onClose(1f);
                }
            }

            // Double taps are ignored in this gallery.
            @Override
            public void onPageDoubleClicked(int currentPageIndex) {
            }

            @Override
            public boolean onPageLongClicked(int currentPageIndex) {
                // The long press counts as handled only when a callback exists; with none set,
                // false is returned.
                if (mediaActionCallback != null) {
                    mediaActionCallback.onMediaLongClicked(currentPageIndex);
                    return true;
                }
                return false;
            }
        });
        viewPager.setAdapter(adapter);
        // Hidden until show is called.
        setVisibility(GONE);
    }

    public void setMediaActionCallback(MediaActionCallback callback) {
        mediaActionCallback = callback;
    }

    /**
     * Shows list at position, opened from the screen rectangle (left, top, width, height);
     * animated fades it in, autoPlay starts a video at once.
     */
    public void show(List<? extends MediaData> list, int left, int top, int width, int height, int position,
                     boolean animated, boolean autoPlay) {
        mediaList.clear();
        // A null list still clears the earlier media, leaving an empty pager.
        if (list != null) {
            mediaList.addAll(list);
        }
        adapter.setMediaList(mediaList);
        adapter.notifyDataSetChanged();
        // Clamps position into 0..size-1: position 7 with 3 items opens item 2, and -1 opens item
        // 0; with an empty list min gives -1 or less and max gives 0.
        viewPager.setCurrentItem(Math.max(0, Math.min(position, mediaList.size() - 1)), false);
        setVisibility(VISIBLE);
        // A fade-in starts fully transparent. setListener(null) drops any end listener left by
        // animateHideThenExecute on this view's shared animator, so it cannot hide the view at the
        // end of this fade.
        setAlpha(animated ? 0f : 1f);
        if (animated) {
            animate().alpha(1f).setDuration(ANIM_DURATION).setListener(null).start();
        }
        if (autoPlay) {
            // Posted rather than called at once, so it runs on a later pass of the main loop,
            // after the adapter change has been laid out.
            post(adapter::playCurrentMedia);
        }
    }

    /**
     * Fades out from alpha, hides, then runs endAction.
     */
    public void animateHideThenExecute(float alpha, final Runnable endAction) {
        // Playback pauses before the fade, so a video does not keep playing behind or after it.
        adapter.pauseCurrentMedia();
        // The fade starts from the given alpha rather than the current one, so a caller can
        // continue from an opacity it has already reached.
        setAlpha(alpha);
        animate().alpha(0f).setDuration(ANIM_DURATION).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The listener is removed first, so later animate() calls on this view do not run
                // this end action again.
                animate().setListener(null);
                setVisibility(GONE);
                // Alpha goes back to 1 while the view is GONE, so whatever shows it next starts
                // opaque.
                setAlpha(1f);
                if (endAction != null) {
                    endAction.run();
                }
            }
        }).start();
    }

    /**
     * Body of the face detection on a gallery picture: its face view is shown.
     */
    public static void startFaceDetection(ChattingMediaPagerContainer container, MediaData mediaData, JoinPoint joinPoint) {
        // Matches by equals in mediaList; media not currently shown are ignored.
        int index = container.mediaList.indexOf(mediaData);
        if (index < 0) {
            return;
        }
        // A null face view means there is nothing to reveal for that page.
        View faceView = container.adapter.getPictureFaceView(container.viewPager, index);
        if (faceView != null) {
            faceView.setVisibility(VISIBLE);
        }
    }
}
