/*
 * Shows a full-screen black preview that pages through a copy of the given media, with a bar at
 * the bottom holding a select label, a send-original checkbox and a send button. The
 * MediaActionCallback owns the selection. refreshBar reads the bar's texts from the callback when
 * the page changes, after a select tap, and when a callback or a new list is set. The view starts
 * GONE: show makes it visible, and animateHideThenExecute fades it out before running its action.
 * onPause and onResume pass the host's lifecycle on to the current media.
 */
package com.alibaba.android.luffy.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.luffy.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Preview of the media of the picker: a pager over them with a bar to select the shown one (its
 * number in the selection is shown), send the original files, and send.
 */
public class MediaPickerPreviewPagerContainer extends FrameLayout {
    private static final long ANIM_DURATION = 300L;

    /**
     * Supplies the selection state the bar displays and receives every bar action; the container
     * keeps no selection state of its own.
     */
    public interface MediaActionCallback {
        int getSelectedCount();

        /**
         * Returns the number to display for the item at position; refreshBar treats any value of
         * zero or below as not selected.
         */
        int getSelectedNumAt(int position);

        void onClose(float position);

        void onItemSelected(int position);

        void onOriginStateChanged(boolean checked);

        void onSend();
    }

    private final ViewPager viewPager;
    private final MediaPagerAdapter adapter;
    private final TextView selectView;
    private final CheckBox originView;
    private final Button sendView;
    /**
     * show copies the caller's list into this one, so later additions or removals in the caller's
     * list don't change what the adapter was given.
     */
    private final List<MediaData> mediaList = new ArrayList<>();
    /**
     * May be null; every handler and refreshBar check it first, so until a callback is set, taps
     * do nothing and the bar shows no texts.
     */
    private MediaActionCallback mediaActionCallback;

    public MediaPickerPreviewPagerContainer(@NonNull Context context) {
        this(context, null);
    }

    public MediaPickerPreviewPagerContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        adapter = new MediaPagerAdapter(context, true);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                refreshBar();
            }
        });

        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(0x99000000);
        selectView = new TextView(context);
        selectView.setTextColor(Color.WHITE);
        selectView.setOnClickListener(v -> {
            if (mediaActionCallback != null) {
                // The bar is refreshed right after this call, because the callback changes the
                // selection and nothing else tells the bar to update.
                mediaActionCallback.onItemSelected(viewPager.getCurrentItem());
                refreshBar();
            }
        });
        originView = new CheckBox(context);
        originView.setText(R.string.media_picker_send_origin);
        originView.setTextColor(Color.WHITE);
        originView.setOnCheckedChangeListener((button, checked) -> {
            if (mediaActionCallback != null) {
                mediaActionCallback.onOriginStateChanged(checked);
            }
        });
        sendView = new Button(context);
        sendView.setOnClickListener(v -> {
            if (mediaActionCallback != null) {
                mediaActionCallback.onSend();
            }
        });
        // The select label and the checkbox split the spare width equally, and the send button
        // keeps its own width at the end.
        LinearLayout.LayoutParams weight = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
        bar.addView(selectView, weight);
        bar.addView(originView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        bar.addView(sendView);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setVisibility(GONE);
    }

    public void setMediaActionCallback(MediaActionCallback callback) {
        mediaActionCallback = callback;
        refreshBar();
    }

    public void setSendOrigin(boolean sendOrigin) {
        // CheckBox runs its change listener when the state actually changes, so setting it here
        // also reports onOriginStateChanged to the callback.
        originView.setChecked(sendOrigin);
    }

    private void refreshBar() {
        if (mediaActionCallback == null) {
            return;
        }
        int num = mediaActionCallback.getSelectedNumAt(viewPager.getCurrentItem());
        // Example: a number of 2 shows "2"; a number of 0 shows the plain select string instead.
        selectView.setText(num > 0 ? String.valueOf(num) : getContext().getString(R.string.media_picker_select));
        int count = mediaActionCallback.getSelectedCount();
        // Example: 3 selected items format the count string with 3; 0 shows the plain send string.
        sendView.setText(count > 0 ? getContext().getString(R.string.media_picker_send_count, count)
                : getContext().getString(R.string.media_picker_send));
    }

    /**
     * Shows list at position, opened from the screen rectangle (left, top, width, height);
     * animated fades it in, autoPlay starts a video at once.
     */
    public void show(List<? extends MediaData> list, int left, int top, int width, int height, int position,
                     boolean animated, boolean autoPlay) {
        mediaList.clear();
        if (list != null) {
            mediaList.addAll(list);
        }
        adapter.setMediaList(mediaList);
        adapter.notifyDataSetChanged();
        // Clamps the start page: position 5 with 3 items gives 2, and -1 gives 0; an empty list
        // gives min(position, -1) then max with 0, so 0.
        viewPager.setCurrentItem(Math.max(0, Math.min(position, mediaList.size() - 1)), false);
        refreshBar();
        setVisibility(VISIBLE);
        setAlpha(animated ? 0f : 1f);
        if (animated) {
            // The view's animator keeps its listener between animations, so clearing it stops a
            // hide listener from animateHideThenExecute firing when this fade-in ends.
            animate().alpha(1f).setDuration(ANIM_DURATION).setListener(null).start();
        }
        if (autoPlay) {
            // Deferred with post so playback starts after this call returns, once the pager has
            // had a chance to handle the new list and current page.
            post(adapter::playCurrentMedia);
        }
    }

    public void animateHideThenExecute(float position, final Runnable endAction) {
        // Media is paused before the fade starts, so it stops as soon as hiding begins.
        adapter.pauseCurrentMedia();
        animate().alpha(0f).setDuration(ANIM_DURATION).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Clears this listener so later animations on the view don't run the hide steps
                // again; alpha is reset so a later non-animated show is visible.
                animate().setListener(null);
                setVisibility(GONE);
                setAlpha(1f);
                if (endAction != null) {
                    endAction.run();
                }
            }
        }).start();
    }

    public void onPause() {
        adapter.pauseCurrentMedia();
    }

    public void onResume() {
        // Only resumes playback while the preview is shown, so a hidden preview stays paused.
        if (getVisibility() == VISIBLE) {
            adapter.playCurrentMedia();
        }
    }
}
