/*
 * A FrameLayout overlay where the user picks one of six looping mood icons by tap or drag; the
 * chosen icon's image then flies to a target point and its value string goes to a weakly held
 * callback. onTouchEvent tracks press, drag start and whether the raw touch point lies in hitRect,
 * and handleMove with hitTestIndex grows the icon under the finger to double size while shrinking
 * the rest. Each icon's view tag holds its running size animator so later steps can cancel it.
 * notifySelected and finishSelection end the flow, pausing the icons, clearing touch state and
 * hiding the view.
 */
package com.alibaba.android.luffy.widget;

import android.alibaba.com.aspectj.UserInfoAspect;
import android.alibaba.com.aspectj.annotation.Reported;
import android.alibaba.com.aspectj.annotation.Tracked;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.R;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;

import java.lang.annotation.Annotation;
import java.lang.ref.WeakReference;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

public class DynamicLikeView extends FrameLayout {
    /**
     * Static part for the startSelectedAnim(int) join point, built once by initJoinPoints when the
     * class loads.
     */
    private static JoinPoint.StaticPart startSelectedJoinPoint;
    /**
     * Tracked annotation of startSelectedAnim(int), looked up on the first call and then reused.
     */
    private static Annotation likeAnnotation;

    static {
        initJoinPoints();
    }

    /**
     * Receives the value string of the chosen icon, one of likeValues.
     */
    public interface DynamicLikeCallback {
        void onDynamicLikeSelected(String moodValue);
    }

    /**
     * Held weakly, so the view does not keep the listener alive; once it has been collected,
     * notifySelected does nothing.
     */
    private WeakReference<DynamicLikeCallback> callback;
    private final String logTag = "DynamicLikeView";

    /**
     * Filled in onFinishInflate and null until then, so every method that walks these arrays needs
     * inflation first.
     */
    private LottieAnimationView likeViews[];
    private TextView likeTexts[];
    /**
     * Parallel tables indexed by icon position 0 to 5: one index links view id, label id, callback
     * value, Lottie asset and drawable.
     */
    private int likeViewIds[] = {
            R.id.vdl_like1,
            R.id.vdl_like2,
            R.id.vdl_like3,
            R.id.vdl_like4,
            R.id.vdl_like5,
            R.id.vdl_like6
    };
    private int likeTextIds[] = {
            R.id.vdl_like_text1,
            R.id.vdl_like_text2,
            R.id.vdl_like_text3,
            R.id.vdl_like_text4,
            R.id.vdl_like_text5,
            R.id.vdl_like_text6
    };
    /**
     * Value handed to the callback for each index, so index 1 reports "2".
     */
    private String likeValues[] = {
            "1",
            "2",
            "3",
            "4",
            "5",
            "6",
    };

    private String likeAnimations[] = {
            "dynamic_like/score_normal.json",
            "dynamic_like/score_love.json",
            "dynamic_like/score_cool.json",
            "dynamic_like/score_facepalm.json",
            "dynamic_like/score_astonished.json",
            "dynamic_like/score_comfort.json",
    };

    /**
     * Package-private, like the three views below, because SelectStartListener reads them.
     */
    int likeIcons[] = {
            R.drawable.ico_mood_score,
            R.drawable.ico_mood_love,
            R.drawable.ico_mood_cool,
            R.drawable.ico_mood_facepalm,
            R.drawable.ico_mood_astonished,
            R.drawable.ico_mood_comfort,
    };

    private View background;

    ImageView moodImage;
    View showZone;
    TextView hintText;

    /**
     * Target of the flying mood image, set by setShowCoordinate: showX is its final X, and showY
     * is measured up from this view's bottom, so the final Y is measured height minus showY.
     */
    private int showX;
    private int showY;

    /**
     * Added above and below the show zone's bottom edge to give hitRect its vertical extent.
     */
    private int bubbleWidth;
    private int bubbleHeight;

    /**
     * Compared directly against raw touch coordinates in isInside.
     */
    private Rect hitRect = new Rect();
    private int hitWidth;

    /**
     * Icon edge length with no selection; while one icon is selected it grows to twice likeSize
     * and the others drop to smallLikeSize.
     */
    private int likeSize;
    private int smallLikeSize;

    private int parentHeight;
    /**
     * Background heights: expanded outside the hit zone and after a reset, collapsed while a drag
     * is inside it.
     */
    private int barExpandedHeight;
    private int barCollapsedHeight;
    private int labelMargin;
    private int spacing;
    /**
     * -1 means no icon is selected; otherwise it is an index into the icon tables.
     */
    private int selectedIndex = -1;

    /**
     * Touch state kept across events: inZone is the last isInside result, touchStartX of -1 means
     * no start is recorded, dragging turns on after touchSlop of horizontal travel, and pressed
     * marks that an ACTION_DOWN arrived. resetState clears all of these except inZone.
     */
    private boolean inZone = false;
    private float touchStartX = -1;
    private boolean dragging = false;
    private int touchSlop;
    private boolean pressed = false;

    private GestureDetector gestureDetector;

    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            finishSelection();
            return true;
        }
    };

    /**
     * Tapping an icon reads the index stored in its tag by onFinishInflate and starts the fly
     * animation for it directly, with no drag needed.
     */
    private View.OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int idx = (int) v.getTag(R.integer.tag_dynamic_like_index);
            startSelectedAnim(idx);
        }
    };

    public DynamicLikeView(Context context) {
        this(context, null);
    }

    public DynamicLikeView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All sizes are converted from dp to pixels once here, so all later arithmetic is in pixels.
     */
    public DynamicLikeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        bubbleWidth = SystemUtils.dp2px(context, 136f);
        bubbleHeight = SystemUtils.dp2px(context, 80f);
        hitWidth = SystemUtils.dp2px(context, 326f);
        likeSize = SystemUtils.dp2px(context, 40f);
        smallLikeSize = SystemUtils.dp2px(context, 32f);
        barExpandedHeight = SystemUtils.dp2px(context, 56f);
        barCollapsedHeight = SystemUtils.dp2px(context, 48f);
        labelMargin = SystemUtils.dp2px(context, 40f);
        spacing = SystemUtils.dp2px(context, 8f);
        gestureDetector = new GestureDetector(context, gestureListener);
        touchSlop = SystemUtils.dp2px(context, 10f);
    }

    /**
     * Binds children by id and sets up each icon: its Lottie asset loops forever, and its index
     * goes into a tag that the click listener reads. The loop runs to the shorter of the two id
     * arrays, six here.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        moodImage = (ImageView) findViewById(R.id.vdl_image);
        showZone = findViewById(R.id.vdl_show_zone);
        hintText = (TextView) findViewById(R.id.vdl_dynamic_like_hint);
        background = findViewById(R.id.vdl_bg);
        likeViews = new LottieAnimationView[likeViewIds.length];
        likeTexts = new TextView[likeTextIds.length];
        int count = Math.min(likeViewIds.length, likeTextIds.length);
        for (int i = 0; i < count; i++) {
            LottieAnimationView imageView = (LottieAnimationView) findViewById(likeViewIds[i]);
            imageView.setRepeatMode(ValueAnimator.RESTART);
            imageView.setRepeatCount(ValueAnimator.INFINITE);
            imageView.setAnimation(likeAnimations[i]);
            imageView.setTag(R.integer.tag_dynamic_like_index, i);
            imageView.setOnClickListener(clickListener);
            likeViews[i] = imageView;
            likeTexts[i] = (TextView) findViewById(likeTextIds[i]);
        }
    }

    /**
     * Caches the measured height for hitRect, then recomputes hitRect from showZone's current
     * margins so it follows each layout pass.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        parentHeight = getMeasuredHeight();
        if (null == showZone) {
            return;
        }
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) showZone.getLayoutParams();
        if (null != layoutParams) {
            updateHitRect(layoutParams.leftMargin, layoutParams.bottomMargin);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        LogUtils.i(logTag, "onTouch " + event.getAction());
        //do nothing if not visible
        if (getVisibility() == GONE) {
            // A hidden overlay falls back to FrameLayout handling and changes no state.
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            pressed = true;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            //start dragging once the finger has moved at least the touch slop
            if (touchStartX < 0) {
                touchStartX = event.getRawX();
            }
            if (!dragging) {
                // Only horizontal travel counts. With touchStartX 100 and a slop of 20 px, a raw X
                // of 125 gives 25 and starts dragging; 115 does not.
                float deltaX = Math.abs(event.getRawX() - touchStartX);
                if (deltaX >= touchSlop) {
                    dragging = true;
                }
            }
        }
        boolean newInZone = isInside(event.getRawX(), event.getRawY());
        // Reacts only when a drag crosses the zone edge: entering collapses the background and
        // shows the choice hint, leaving expands it and shows the cancel hint.
        if (inZone != newInZone && dragging) {
            ValueAnimator anim;
            if (newInZone) {
                anim = createHeightAnim(barExpandedHeight, barCollapsedHeight);
                hintText.setText(R.string.dynamic_like_hint_choice);
            } else {
                anim = createHeightAnim(barCollapsedHeight, barExpandedHeight);
                hintText.setText(R.string.dynamic_like_hint_cancel);
            }
            anim.start();
            inZone = newInZone;
        }
        // Outside the zone during a drag, every event is consumed here: a lift closes without
        // selecting, a move with nothing selected does nothing, and a move with a selection drops
        // all icons back to normal size.
        if (!newInZone && dragging) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                finishSelection();
                return true;
            } else if (selectedIndex < 0) {
                return true;
            } else {
                resetLikeViews();
                return true;
            }
        }
        // Inside the zone, or before a drag starts, handleMove decides the outcome.
        handleMove(event, newInZone);
        return true;
    }

    /**
     * Each call replaces the previous listener.
     */
    public void setChoiceDynamicLikeCallback(DynamicLikeCallback cb) {
        this.callback = new WeakReference<>(cb);
    }

    /**
     * bg is a drawable resource for the background view; lightBg picks a white hint background
     * with grey text, otherwise black with white text.
     */
    public void setLottieBackground(int bg, boolean lightBg) {
        if (null != background) {
            background.setBackgroundResource(bg);
        }
        if (null != hintText) {
            if (lightBg) {
                hintText.setBackgroundColor(Color.WHITE);
                hintText.setTextColor(0xFF626466);
            } else {
                hintText.setBackgroundColor(Color.BLACK);
                hintText.setTextColor(Color.WHITE);
            }
        }
    }

    /**
     * Places the show zone so its left margin is x minus width and its bottom margin is y plus
     * height. For x 300, y 100, width 120 and height 50, the margins are left 180 and bottom 150,
     * and the hint sits labelMargin lower. x and y are also kept as the fly target.
     */
    public void setShowCoordinate(int x, int y, int width, int height) {
        if (null == showZone) {
            return;
        }
        int left = x - width;
        int bottom = height + y;
        this.showX = x;
        this.showY = y;
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) showZone.getLayoutParams();
        layoutParams.bottomMargin = bottom;
        layoutParams.leftMargin = left;
        showZone.setLayoutParams(layoutParams);
        layoutParams = (ViewGroup.MarginLayoutParams) hintText.getLayoutParams();
        layoutParams.bottomMargin = bottom - labelMargin;
        hintText.setLayoutParams(layoutParams);
        updateHitRect(left, bottom);
    }

    /**
     * Showing the view restarts every icon's loop, and finishSelection pauses them. likeViews must
     * already be bound by onFinishInflate.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == VISIBLE) {
            for (int i = 0; i < likeViews.length; i++) {
                LottieAnimationView item = likeViews[i];
                if (null != item) {
                    item.playAnimation();
                }
            }
        }
    }

    /**
     * Clears the selection, cancels any size animator stored in each icon's tag and returns every
     * icon to likeSize with its label hidden.
     */
    private void resetLikeViews() {
        selectedIndex = -1;
        for (int i = 0; i < likeViews.length; i++) {
            LottieAnimationView item = likeViews[i];
            if (null != item) {
                cancelAnim(item);
                setViewSize(item, likeSize);
            }
            setVisibilityIfChanged(likeTexts[i], GONE);
        }
    }

    // The hit area spans the full hit width and extends above and below the show zone's bottom edge.
    private void updateHitRect(final int left, final int bottom) {
        hitRect.left = 0;
        hitRect.right = hitWidth;
        // Rows are counted down from the top, so parentHeight minus bottom is the zone's bottom
        // edge. Example: parentHeight 1000, bottom 150, bubbleWidth 272 and bubbleHeight 160 give
        // top 578 and bottom 1010.
        hitRect.top = parentHeight - bottom - bubbleWidth;
        hitRect.bottom = parentHeight - bottom + bubbleHeight;
    }

    /**
     * Makes the view a square of the given size; when the width already matches, it returns early
     * so no new layout is requested.
     */
    private void setViewSize(View v, int size) {
        if (null == v) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
        if (layoutParams.width == size) {
            return;
        }
        layoutParams.width = size;
        layoutParams.height = size;
        v.setLayoutParams(layoutParams);
    }

    /**
     * Skips the call when nothing changes; v must not be null.
     */
    private void setVisibilityIfChanged(View v, int visibility) {
        if (v.getVisibility() == visibility) {
            return;
        }
        v.setVisibility(visibility);
    }

    /**
     * The view's tag holds its current animator. Cancelling it first stops two animators from
     * writing the same layout params, and the new animator replaces it in the tag.
     */
    private void animateViewSize(final View v, int from, int to) {
        if (null == v) {
            return;
        }
        Animator anim = (Animator) v.getTag();
        if (null != anim) {
            anim.cancel();
        }
        anim = createSizeAnim(v, from, to);
        v.setTag(anim);
        anim.start();
    }

    /**
     * Animates a square size over 200 ms. On end it snaps to the target size and shows the label
     * of whatever selectedIndex holds at that moment; on cancel it only snaps, so no label
     * appears.
     */
    private ValueAnimator createSizeAnim(final View v, int from, final int to) {
        ValueAnimator anim = ValueAnimator.ofInt(from, to);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int size = (int) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
                layoutParams.width = layoutParams.height = size;
                v.setLayoutParams(layoutParams);
            }
        });
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
                layoutParams.height = layoutParams.width = to;
                v.setLayoutParams(layoutParams);
                if (IS_VALID_INDEX(selectedIndex)) {
                    setVisibilityIfChanged(likeTexts[selectedIndex], VISIBLE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
                layoutParams.height = layoutParams.width = to;
                v.setLayoutParams(layoutParams);
            }
        });
        anim.setDuration(200);
        return anim;
    }

    /**
     * Animates only the background height, over 100 ms; the caller starts it.
     */
    private ValueAnimator createHeightAnim(int from, int to) {
        ValueAnimator anim = ValueAnimator.ofInt(from, to);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                ViewGroup.LayoutParams lp = background.getLayoutParams();
                lp.height = value;
                background.setLayoutParams(lp);
            }
        });
        anim.setDuration(100);
        return anim;
    }

    /**
     * Returns the icon whose horizontal span holds x, or -1 when not dragging. Widths follow the
     * live state: likeSize with no selection, otherwise smallLikeSize, with the selected icon
     * counted at twice likeSize. The first icon's span reaches 0 and the last one's reaches
     * hitRect.right, so the ends of the bar select them. An x in a gap between icons keeps the
     * current selectedIndex.
     */
    private int hitTestIndex(float x) {
        if (!dragging) {
            return -1;
        }
        int location[] = new int[2];
        for (int i = 0; i < likeViews.length; i++) {
            LottieAnimationView item = likeViews[i];
            if (null != item) {
                item.getLocationOnScreen(location);
                int left = location[0];
                int width = IS_VALID_INDEX(selectedIndex) ? smallLikeSize : likeSize;
                int realWidth = (selectedIndex == i) ? likeSize * 2 : width;
                int right = realWidth + location[0];
                if (i == 0) {
                    left = 0;
                } else if (i == likeViews.length - 1) {
                    right = hitRect.right;
                }
                if (left <= x && right >= x) {
                    return i;
                }
            }
        }
        return selectedIndex;
    }

    /**
     * Points on the edges count as inside.
     */
    private boolean isInside(float x, float y) {
        if (null == hitRect) {
            return false;
        }
        if (x < hitRect.left || x > hitRect.right) {
            return false;
        }
        if (y < hitRect.top || y > hitRect.bottom) {
            return false;
        }
        return true;
    }

    /**
     * Returns false until onFinishInflate has bound likeViews.
     */
    private boolean IS_VALID_INDEX(int idx) {
        if (null == likeViews) {
            return false;
        }
        return idx >= 0 && idx < likeViews.length;
    }

    /**
     * Before a drag, only ACTION_UP matters: after a press, or outside the zone, it finishes
     * selection and hides the view; inside the zone without a press it shows the touch hint.
     * During a drag, moves change the selection, and a lift or cancel flies the chosen icon.
     */
    private void handleMove(MotionEvent event, boolean inside) {
        if (!dragging) {
            if (!inside || pressed) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    finishSelection();
                }
            } else {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    hintText.setText(R.string.dynamic_like_hint_touch);
                }
            }
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                touchStartX = -1;
            }
            return;
        }
        float x = event.getRawX();
        event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE: {
                int idx = hitTestIndex(x);
                // Same icon as before: keep every other icon small with its label hidden.
                if (idx == selectedIndex) {
                    for (int idx0 = 0; idx0 < likeViews.length; idx0++) {
                        if (idx != idx0) {
                            setViewSize(likeViews[idx0], smallLikeSize);
                            setVisibilityIfChanged(likeTexts[idx0], GONE);
                        }
                    }
                } else {
                    // hitTestIndex falls back to selectedIndex, so a different index can only be a
                    // real hit, and idx is valid here. switchSelection animates the two icons
                    // first; then the old label is hidden and all other icons are cancelled and
                    // snapped small.
                    switchSelection(selectedIndex, idx);
                    if (IS_VALID_INDEX(selectedIndex)) {
                        setVisibilityIfChanged(likeTexts[selectedIndex], GONE);
                    }
                    for (int i = 0; i < likeViews.length; i++) {
                        LottieAnimationView item = likeViews[i];
                        if (idx != i && selectedIndex != i) {
                            cancelAnim(item);
                            setViewSize(item, smallLikeSize);
                            setVisibilityIfChanged(likeTexts[i], GONE);
                        }
                    }
                    // Set last, because the loop above reads the old selectedIndex to skip the
                    // icon that switchSelection is shrinking.
                    selectedIndex = idx;
                }
            }
            break;
            // Lifting in a gap picks the current selection through hitTestIndex's fallback; an
            // index of -1 fails IS_VALID_INDEX, which the static startSelectedAnim checks first.
            case MotionEvent.ACTION_UP:
                touchStartX = -1;
                startSelectedAnim(hitTestIndex(x));
                break;
            // A cancel is handled like a lift.
            case MotionEvent.ACTION_CANCEL:
                touchStartX = -1;
                startSelectedAnim(hitTestIndex(x));
                break;
        }
    }

    /**
     * Grows toIdx to twice likeSize; an invalid toIdx does nothing.
     */
    private void switchSelection(int fromIdx, int toIdx) {
        if (!IS_VALID_INDEX(toIdx)) {
            return;
        }
        if (!IS_VALID_INDEX(fromIdx)) {
            LottieAnimationView item = likeViews[toIdx];
            // With no previous selection, only the target grows, starting from smallLikeSize.
            animateViewSize(item, smallLikeSize, likeSize * 2);
        } else {
            LottieAnimationView fromView = likeViews[fromIdx];
            LottieAnimationView toView = likeViews[toIdx];
            cancelAnim(fromView);
            cancelAnim(toView);
            // One animator drives both icons: the target takes the animated value, and the
            // previous icon takes bigSize minus the value plus smallLikeSize, so their sizes
            // mirror. With small 64 and big 160 px, a value of 100 gives the target 100 and the
            // old icon 124.
            final int bigSize = likeSize * 2;
            ValueAnimator anim = ValueAnimator.ofInt(smallLikeSize, bigSize);
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int left = (int) animation.getAnimatedValue();
                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) fromView.getLayoutParams();
                    lp.width = lp.height = bigSize - left + smallLikeSize;
                    fromView.setLayoutParams(lp);
                    lp = (ViewGroup.MarginLayoutParams) toView.getLayoutParams();
                    lp.width = lp.height = left;
                    toView.setLayoutParams(lp);
                }
            });
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) fromView.getLayoutParams();
                    // On cancel, reads selectedIndex at that moment: with no selection both icons
                    // return to likeSize; otherwise the old icon goes small and the target stays
                    // big only if it is still selected.
                    lp.height = lp.width = (selectedIndex < 0) ? likeSize : smallLikeSize;
                    fromView.setLayoutParams(lp);
                    lp = (ViewGroup.MarginLayoutParams) toView.getLayoutParams();
                    lp.height = lp.width = (selectedIndex < 0) ? likeSize : ((selectedIndex == toIdx) ? bigSize : smallLikeSize);
                    toView.setLayoutParams(lp);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (IS_VALID_INDEX(toIdx)) {
                        setVisibilityIfChanged(likeTexts[toIdx], VISIBLE);
                    }
                }
            });
            anim.setDuration(200);
            // Both tags hold the same animator, so cancelAnim on either icon stops the pair.
            toView.setTag(anim);
            fromView.setTag(anim);
            anim.start();
        }
    }

    /**
     * Cancels the animator kept in the view's tag, if there is one; the tag stays set.
     */
    private void cancelAnim(View v) {
        if (null == v) {
            return;
        }
        Animator animator = (Animator) v.getTag();
        if (null != animator) {
            animator.cancel();
        }
    }

    // Rethrows any throwable without declaring it.
    private static<T extends Throwable> RuntimeException rethrow(Throwable ex) throws T {
        throw (T) ex;
    }

    /**
     * Package-private for SelectEndListener. Calls back only when the listener is still alive and
     * index is within likeValues, then closes the overlay.
     */
    final void notifySelected(int index) {
        if (null != callback) {
            if (null != callback.get() && index >= 0 && index < likeValues.length) {
                callback.get().onDynamicLikeSelected(likeValues[index]);
                finishSelection();
            }
        }
    }

    /**
     * Pauses every icon loop, then resets state, which also hides the view.
     */
    @Reported
    private void finishSelection() {
        for (int i = 0; i < likeViews.length; i++) {
            LottieAnimationView item = likeViews[i];
            if (null != item) {
                item.pauseAnimation();
            }
        }
        resetState();
    }

    /**
     * Restores the idle layout: mood image hidden at 80 dp, show zone and choice hint visible,
     * touch state and selection cleared, background expanded. The view is hidden before the icons
     * are reset.
     */
    private void resetState() {
        moodImage.setVisibility(GONE);
        setViewSize(moodImage, SystemUtils.dp2px(RBApplication.getInstance(), 80f));
        showZone.setVisibility(VISIBLE);
        hintText.setVisibility(VISIBLE);
        hintText.setText(R.string.dynamic_like_hint_choice);

        setVisibility(GONE);
        dragging = false;
        touchStartX = -1;
        pressed = false;
        resetLikeViews();
        ViewGroup.LayoutParams lp = background.getLayoutParams();
        lp.height = barExpandedHeight;
        background.setLayoutParams(lp);
    }


    /**
     * Flies a copy of icon idx from its place to the show target. The start is the icon's screen
     * position minus this view's, which puts it in this view's coordinates. Size shrinks from 80
     * to 30 dp and X moves to showX, both over 300 ms; Y starts 100 ms later and runs 200 ms, so
     * all three finish together.
     */
    static final void startSelectedAnim(final DynamicLikeView anim, int idx, JoinPoint joinPoint) {
        if (!anim.IS_VALID_INDEX(idx)) {
            return;
        }
        ImageView imageView = anim.likeViews[idx];
        int[] imageCoordinate = new int[2];
        imageView.getLocationOnScreen(imageCoordinate);

        int[] myCoordinate = new int[2];
        anim.getLocationOnScreen(myCoordinate);

        float startX = imageCoordinate[0] - myCoordinate[0];
        float startY = imageCoordinate[1] - myCoordinate[1];

        anim.moodImage.setX(startX);
        anim.moodImage.setY(startY);

        ValueAnimator dragSizeAnim = ValueAnimator.ofInt(SystemUtils.dp2px(RBApplication.getInstance(), 80f),
                SystemUtils.dp2px(RBApplication.getInstance(), 30f));
        dragSizeAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                anim.setViewSize(anim.moodImage, value);
            }
        });
        dragSizeAnim.setDuration(300);
        dragSizeAnim.setInterpolator(new DecelerateInterpolator());

        ValueAnimator dragXAnim = ValueAnimator.ofFloat(startX, anim.showX);
        dragXAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                anim.moodImage.setX((float) animation.getAnimatedValue());
            }
        });
        dragXAnim.setDuration(300);
        dragXAnim.setInterpolator(new DecelerateInterpolator());
        // SelectStartListener swaps the chooser for the mood image when the X animation starts.
        dragXAnim.addListener(new SelectStartListener(anim, idx));

        // Example: a measured height of 1000 and showY of 100 give a final Y of 900.
        ValueAnimator dragYAnim = ValueAnimator.ofFloat(startY, anim.getMeasuredHeight() - anim.showY);
        dragYAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                anim.moodImage.setY((float) animation.getAnimatedValue());
            }
        });
        // SelectEndListener reports the choice when the Y animation ends or is cancelled.
        dragYAnim.addListener(new SelectEndListener(anim, idx));
        dragYAnim.setDuration(200);
        dragYAnim.setInterpolator(new LinearInterpolator());
        dragYAnim.setStartDelay(100);
        dragXAnim.start();
        dragSizeAnim.start();
        dragYAnim.start();

    }

    /**
     * Builds the static part describing execution of startSelectedAnim(int index) returning void,
     * which is reused for every call.
     */
    private static final void initJoinPoints() {
        Factory factory = new Factory("DynamicLikeView.java",
                DynamicLikeView.class);
        startSelectedJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("2",
                    "startSelectedAnim",
                    "com.alibaba.android.luffy.widget.DynamicLikeView",
                    "int",
                    "index",
                    "",
                    "void"), 570);
    }

    // Runs startSelectedAnim through the user info aspect.
    @Tracked(event = "Like")
    private void startSelectedAnim(int idx) {
        try {
            // Wraps this call as a join point with this view as target and the boxed index as
            // argument.
            JoinPoint cp = Factory.makeJP(startSelectedJoinPoint, this, this, Conversions.intObject(idx));
            UserInfoAspect aspect = UserInfoAspect.aspectOf();
            // The closure receives the view, the boxed index and the join point.
            Object[] closureArgs = new Object[]{this, Conversions.intObject(idx), cp};
            Annotation annotation = likeAnnotation;
            org.aspectj.lang.ProceedingJoinPoint proceedingJoinPoint = new DynamicLikeViewAroundClosure(closureArgs).linkClosureAndJoinPoint(69648);
            if (annotation == null) {
                // The lookup is by the name "startSelectedAnim", so renaming the method makes getDeclaredMethod
                // throw NoSuchMethodException, which rethrow passes on unchecked. The result is
                // cached in likeAnnotation.
                annotation = DynamicLikeView.class.getDeclaredMethod("startSelectedAnim", int.class).getAnnotation(Tracked.class);
                likeAnnotation = annotation;
            }
            // The aspect receives the proceeding join point and the Tracked annotation.
            aspect.checkUserInfoComplemented(proceedingJoinPoint, (Tracked) annotation);
        } catch (Throwable ex) {
            // Any throwable, checked or not, propagates unchanged through rethrow.
            throw rethrow(ex);
        }
    }
}
