/*
 * An image view that, on long press, shows one like-choice panel shared by every instance,
 * attaching it to the host given through setContainer and placing it relative to the pressed view.
 * The panel is inflated once and kept in a static field. Its tag records which host holds it, so a
 * press under another host moves it there, and clear drops it when that host asks. A choice made
 * in the panel comes back through choiceCallback and reaches this instance's SingleClickListener
 * when it is not empty. After resetNeedShowScoreGuide(true), the next long press posts one
 * HideScoreGuideEvent.
 */
package com.alibaba.android.luffy.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.feedadapter.event.HideScoreGuideEvent;

import org.greenrobot.eventbus.EventBus;

public class LikeImageView extends AppCompatImageView {
    private final String logTag = "LikeImageView";
    /**
     * Host that receives the shared panel; while it or its ViewGroup is null, long presses do
     * nothing.
     */
    private DynamicLikeHost container;
    /**
     * Offsets handed to the panel along with the press position; they stay 0 unless set.
     */
    private int          marginLeft;
    private int          marginTop;

    // Shared across all instances; re-parented to whichever host triggered the long press
    private static DynamicLikeView sharedLikeView;
    /**
     * Set through resetNeedShowScoreGuide and cleared as soon as one HideScoreGuideEvent is
     * posted.
     */
    private boolean                needShowScoreGuide = false;
    private SingleClickListener    singleClickListener;
    /**
     * Lottie background for the panel; 0 or less selects the default drawable and passes true
     * instead of false.
     */
    private int                    backgroundRes;

    public LikeImageView(Context context) {
        this(context, null);
    }

    public LikeImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setContainer(DynamicLikeHost container) {
        this.container = container;
    }

    public void setContainer(DynamicLikeHost container, int backgroundRes) {
        this.container = container;
        this.backgroundRes = backgroundRes;
    }

    public void setMarginLeft(int marginLeft) {
        this.marginLeft = marginLeft;
    }

    public void setMarginTop(int marginTop) {
        this.marginTop = marginTop;
    }

    public void setSingleClickListener(SingleClickListener singleClickListener) {
        this.singleClickListener = singleClickListener;
    }

    public LikeImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Instance field initialisers run before this constructor body, so longClickListener is
        // already non-null here.
        setOnLongClickListener(longClickListener);
    }

    private OnLongClickListener longClickListener = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // Every path returns false, so the long press is never consumed.
            if (container == null || container.getContainer() == null) {
                return false;
            }
            // Inflated lazily with the first pressing view's context and no parent, and sized to
            // fill whatever host it is added to.
            if (sharedLikeView == null) {
                sharedLikeView = (DynamicLikeView) LayoutInflater.from(v.getContext())
                                                                 .inflate(R.layout.view_dynamic_like,
                                                                          null);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                           ViewGroup.LayoutParams.MATCH_PARENT);
                sharedLikeView.setLayoutParams(params);
            }

            int locations[] = new int[2];
            v.getLocationOnScreen(locations);
            ViewGroup container = LikeImageView.this.container.getContainer();
            int containerHeight = container.getMeasuredHeight();
            int locations2[] = new int[2];
            container.getLocationOnScreen(locations2);
            // x is the view's left edge on screen; y is the distance from the view's top down to
            // the host's bottom. For a host top of 100 and height of 1000 with a view top of 800,
            // y is 1100 - 800 = 300.
            sharedLikeView.setShowCoordinate(locations[0],
                                             locations2[1] + containerHeight - locations[1],
                                             marginLeft, marginTop);

            sharedLikeView.setVisibility(View.VISIBLE);

            if (backgroundRes > 0) {
                sharedLikeView.setLottieBackground(backgroundRes, false);
            } else {
                sharedLikeView.setLottieBackground(R.drawable.shape_anim_like_bg, true);
            }

            if (needShowScoreGuide) {
                EventBus.getDefault()
                        .post(new HideScoreGuideEvent());
                needShowScoreGuide = false;
            }

            DynamicLikeHost lastHost = (DynamicLikeHost) sharedLikeView.getTag();
            // Set before the same-host check, so the panel reports to the most recently pressed
            // view even when it stays where it is.
            sharedLikeView.setChoiceDynamicLikeCallback(choiceCallback);
            if (lastHost == LikeImageView.this.container) {
                return false;
            }
            // A view can have only one parent, so the panel leaves its old host before joining the
            // new one.
            if (lastHost != null) {
                lastHost.removeDynamicLikeView(sharedLikeView);
            }
            LikeImageView.this.container.addDynamicLikeView(sharedLikeView);
            // The next long press and clear compare against this tag.
            sharedLikeView.setTag(LikeImageView.this.container);
            return false;
        }
    };

    private DynamicLikeView.DynamicLikeCallback choiceCallback = new DynamicLikeView.DynamicLikeCallback() {
        @Override
        public void onDynamicLikeSelected(String text) {
            // Null or empty selections are dropped.
            if (TextUtils.isEmpty(text)) {
                return;
            }
            if (LikeImageView.this.singleClickListener != null) {
                LikeImageView.this.singleClickListener.onClick(text);
            }
        }
    };

    /**
     * Detaches and drops the shared view only if the given host holds it now; otherwise does
     * nothing. The next long press inflates a new one.
     */
    public static void clear(DynamicLikeHost container) {
        if (sharedLikeView == null) {
            return;
        }
        DynamicLikeHost likeContainer = (DynamicLikeHost) sharedLikeView.getTag();
        if (container != likeContainer) {
            return;
        }
        // Reached only when the tag matches, so a null argument matches only a panel with no host,
        // and then nothing is dropped.
        if (container != null) {
            likeContainer.removeDynamicLikeView(sharedLikeView);
            sharedLikeView.setTag(null);
            sharedLikeView = null;
        }
    }

    public void resetNeedShowScoreGuide(boolean showScoreGuide) {
        needShowScoreGuide = showScoreGuide;
    }

    public interface SingleClickListener {
        void onClick(String text);
    }
}
