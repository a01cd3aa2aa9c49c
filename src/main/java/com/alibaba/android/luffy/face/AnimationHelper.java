/*
 * Builds and starts the view animations for the face screens: property animators (ObjectAnimator
 * and AnimatorSet) for alpha, scale and translation, and legacy view Animations (ScaleAnimation,
 * RotateAnimation, AlphaAnimation). Methods that return an Animation leave starting it to the
 * caller; the void methods start at once. Most of the void methods tie visibility to the run
 * through listeners, making a view VISIBLE at start when it fades in and GONE at end when it fades
 * out. The one piece of shared state is the static scaleAnimating flag, which keeps recommend-text
 * scale animations from overlapping. The two swap methods chain a shrink and a regrow on the same
 * view from an end callback, changing an image URL in between.
 */
package com.alibaba.android.luffy.face;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.tools.ActivityStack;
import com.alibaba.android.luffy.tools.DensityUtil;
import com.alibaba.rainbow.commonui.DisplayUtils;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 动画管理类
 */
public class AnimationHelper {

    /**
     * Set when the recommend-text scale animation starts and cleared when it ends. It is static,
     * so while any one view is running that animation, calls for every other view are dropped as
     * well.
     */
    private static boolean scaleAnimating = false;

    /**
     * Returns an unstarted pulse that scales from 1 to maxValue about the view's center and back,
     * forever. For example, maxValue 1.2 and animTime 500 grow for 500 ms, shrink for 500 ms and
     * repeat until the caller cancels it.
     */
    public static ScaleAnimation ImageScaleAnimation(float maxValue, long animTime) {
        ScaleAnimation animation = new ScaleAnimation(1.0f, maxValue, 1.0f, maxValue,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(animTime);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(Animation.INFINITE);
        return animation;
    }

    /**
     * 文字渐变动画
     */
    public static void RiseNumberAnimation(final TextView textView, int startNumber, int endNumber, long duration) {
        // Counts through the ints from startNumber to endNumber over duration. Each frame formats
        // the current value into the self_beauty_percent_text resource, passing it as a String, so
        // that resource must take one string-compatible argument.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(startNumber, endNumber);
        valueAnimator.setDuration(duration);
        valueAnimator.addUpdateListener(
                animation -> {
                    // The null check runs on every frame, but the animator still runs to its end
                    // when textView is null.
                    if (textView != null) {
                        textView.setText(String.format(textView.getResources().getString(R.string.self_beauty_percent_text), animation.getAnimatedValue().toString()));
                    }
                }
        );
        valueAnimator.start();
    }

    /**
     * 透明渐变动画
     */
    public static void alphaAnimation(final View view, final float startValue,
                                      final float endValue, long duration) {
        // Visibility is handled only for the exact end values 1 and 0. Any other end value, such
        // as 0.5, leaves visibility as it is.
        ObjectAnimator anim = ObjectAnimator.ofFloat(view, "alpha", startValue, endValue);
        anim.setDuration(duration);
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // When fading in to 1, alpha is forced to 0 before VISIBLE so the first frame does
                // not show the view's old alpha. Float.compare tests exact equality, so 0.99f does
                // not count as a fade-in.
                if (Float.compare(endValue, 1.0f) == 0) {
                    view.setAlpha(0.0f);
                    view.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Animator.cancel also calls onAnimationEnd after onAnimationCancel, so a fade-out
                // that is cancelled still ends GONE.
                if (Float.compare(endValue, 0.0f) == 0) {
                    view.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        anim.start();
    }

    /**
     * faceLink 缩放动画
     */
    public static void faceLinkAreaScaleAnimation(View view, float startValue, float endValue, long duration) {
        // Both axes share the same start and end values, so the aspect ratio is kept. The pivot is
        // the view's own pivot, which is its center unless it was set elsewhere.
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(view, "scaleX", startValue, endValue);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(view, "scaleY", startValue, endValue);
        AnimatorSet set = new AnimatorSet();
        set.setDuration(duration);
        set.playTogether(animatorX, animatorY);
        set.start();
    }

    /**
     * 进度条渐变动画
     */
    public static void faceLinkProgressAlphaAnimation(View needHideView,View needShowView,long hiddenDuration,long showDuration) {
        // needHideView fades from 1 to 0 over hiddenDuration.
        PropertyValuesHolder partHolder = PropertyValuesHolder.ofFloat("alpha", 1f, 0f);
        ObjectAnimator partHide = ObjectAnimator.ofPropertyValuesHolder(needHideView, partHolder);
        partHide.setDuration(hiddenDuration);

        // needShowView fades from 0 to 1 over showDuration. Neither view's visibility is changed,
        // so needShowView must already be VISIBLE to be seen.
        PropertyValuesHolder allHolder = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);
        ObjectAnimator allShow = ObjectAnimator.ofPropertyValuesHolder(needShowView, allHolder);
        allShow.setDuration(showDuration);
        AnimatorSet linkSet = new AnimatorSet();
        // after(partHide) makes the show step wait for the hide step to finish, so the total time
        // is the sum of the two; for example, 300 + 500 gives 800 ms.
        linkSet.play(allShow).after(partHide);
        linkSet.start();
    }

    /**
     * 滤镜按钮移动动画
     */
    public static void filterButtonMoveAnimation(View view, int startX, int endX, long duration, final AnimationCallback callback) {
        // Moves translationX linearly from startX to endX, given in pixels as ints, and calls
        // callback.animationEnd when the move finishes.
        PropertyValuesHolder holder = PropertyValuesHolder.ofFloat("translationX", startX, endX);
        ObjectAnimator move = ObjectAnimator.ofPropertyValuesHolder(view, holder);
        move.setDuration(duration);
        move.setInterpolator(new LinearInterpolator());
        move.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // callback may be null. This also runs after a cancel, because end follows cancel.
                if (callback != null) {
                    callback.animationEnd();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        AnimatorSet set = new AnimatorSet();
        set.play(move);
        set.start();
    }

    /**
     * 滤镜按钮转圈动画
     */
    public static RotateAnimation filterButtonRotationAnimation() {
        // Returns an unstarted full turn about the center that takes 200 ms and restarts from 0
        // forever, so the caller has to cancel or clear it.
        RotateAnimation animation = new RotateAnimation(0f, 360f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(200);
        animation.setRepeatMode(Animation.RESTART);
        animation.setRepeatCount(Animation.INFINITE);
        return animation;
    }

    /**
     * 推荐文字移动动画
     */
    public static void filterRecommendTextMoveAnimation(final TextView curRecommendTextView, final TextView nextFirstRecommendTextView, final TextView nextSecondRecommendTextView, boolean hasNext) {
        // The current text slides 150 dp left while fading out, linearly over 400 ms. This part
        // plays only when hasNext is true.
        PropertyValuesHolder curRecommendHolder1 = PropertyValuesHolder.ofFloat("translationX",
                0f, DisplayUtils.dp2px(-150));
        PropertyValuesHolder curRecommendHolder2 = PropertyValuesHolder.ofFloat("alpha", 1f,
                0f);
        ObjectAnimator curRecommendHide = ObjectAnimator.ofPropertyValuesHolder(curRecommendTextView,
                curRecommendHolder1, curRecommendHolder2);
        curRecommendHide.setDuration(400);
        curRecommendHide.setInterpolator(new LinearInterpolator());
        curRecommendHide.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Puts the text back at its layout position and hides it as INVISIBLE, which keeps
                // its layout space, so the next round starts from translationX 0.
                curRecommendTextView.setTranslationX(0);
                curRecommendTextView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                curRecommendTextView.setTranslationX(0);
                curRecommendTextView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        // Five keyframes are spread evenly over the interpolated fraction. The first next-text
        // moves from its layout spot to 150 dp left while fading in during the first quarter,
        // holds fully visible at -150 dp for the middle half, then goes on to -300 dp and fades
        // out in the last quarter. Over 1200 ms that is about 300, 600 and 300 ms, bent by the
        // accelerate-decelerate curve.
        PropertyValuesHolder nextRecommendHolder1 = PropertyValuesHolder.ofFloat("translationX",
                0f, DisplayUtils.dp2px(-150), DisplayUtils.dp2px(-150),
                DisplayUtils.dp2px(-150), DisplayUtils.dp2px(-300));
        PropertyValuesHolder nextRecommendHolder2 = PropertyValuesHolder.ofFloat("alpha", 0f,
                1f, 1f, 1f, 0f);
        ObjectAnimator nextRecommendHide = ObjectAnimator.ofPropertyValuesHolder(nextFirstRecommendTextView,
                nextRecommendHolder1, nextRecommendHolder2);
        nextRecommendHide.setDuration(1200);
        nextRecommendHide.setInterpolator(new AccelerateDecelerateInterpolator());
        nextRecommendHide.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Alpha is zeroed before VISIBLE so the view does not flash at its previous alpha
                // before the first frame.
                nextFirstRecommendTextView.setAlpha(0f);
                nextFirstRecommendTextView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                nextFirstRecommendTextView.setTranslationX(0);
                nextFirstRecommendTextView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                nextFirstRecommendTextView.setTranslationX(0);
                nextFirstRecommendTextView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        // Eight alpha keyframes fall at every 1/7 of 2200 ms. The second next-text stays clear
        // through keyframe 4, is fully shown from keyframe 5 to 7, and ends at 0.5 as the waiting
        // candidate. Without hasNext the first keyframe is 0.5, so it first fades from half to
        // clear before the same rise.
        PropertyValuesHolder nextRecommendHoldera1;
        if (hasNext) {
            nextRecommendHoldera1 = PropertyValuesHolder.ofFloat("alpha",
                    0f, 0f, 0f, 0f,
                    1f, 1f, 1f, 0.5f);
        } else {
            nextRecommendHoldera1 = PropertyValuesHolder.ofFloat("alpha", 0.5f,
                    0f, 0f, 0f,
                    1f, 1f, 1f, 0.5f);
        }

        // The text stays at its layout position for the first four keyframes, then moves to 200 dp
        // left between keyframes 4 and 5, in step with the alpha rise, and holds there. No
        // listener resets this translation.
        PropertyValuesHolder nextRecommendHolderb1 = PropertyValuesHolder.ofFloat("translationX",
                0f, 0f, 0f, 0f,
                DisplayUtils.dp2px(-200), DisplayUtils.dp2px(-200),
                DisplayUtils.dp2px(-200), DisplayUtils.dp2px(-200));

        ObjectAnimator nextRecommendShow = ObjectAnimator.ofPropertyValuesHolder(nextSecondRecommendTextView,
                nextRecommendHolderb1, nextRecommendHoldera1);
        nextRecommendShow.setDuration(2200);
        nextRecommendShow.setInterpolator(new AccelerateDecelerateInterpolator());
        nextRecommendShow.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Alpha 0 is set before VISIBLE here too. The animator then applies its own first
                // keyframe, which is 0.5 when hasNext is false.
                nextSecondRecommendTextView.setAlpha(0f);
                nextSecondRecommendTextView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

        });

        // All the children start together, and the set ends with the longest one, the 2200 ms
        // show. Without hasNext the current text is not animated and keeps its state.
        AnimatorSet linkSet = new AnimatorSet();
        if (hasNext) {
            linkSet.play(nextRecommendHide).with(curRecommendHide).with(nextRecommendShow);
        } else {
            linkSet.play(nextRecommendHide).with(nextRecommendShow);
        }

        linkSet.start();
    }

    /**
     * 推荐文字缩放动画
     */
    public static void filterRecommendTextScaleAnimation(final TextView view) {
        // Returns at once while an earlier run of this method is still going, because the flag is
        // cleared only in onAnimationEnd.
        if (scaleAnimating) {
            return;
        }

        // Grows only the width, from 0 to full about the center, over 300 ms; the height stays at
        // 1.
        ScaleAnimation animation = new ScaleAnimation(0f, 1.0f, 1.0f, 1.0f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(300);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                scaleAnimating = true;
                // Forces full alpha, because the move animation above can leave a recommend text
                // at alpha 0 or 0.5.
                view.setAlpha(1.0f);
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                scaleAnimating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(animation);
    }

    /**
     * 滤镜缩放动画
     */
    public static void filterScaleAnimation(final SimpleDraweeView smallView, final View largeView, final String url) {
        // Shrinks largeView to nothing about its center in 200 ms. The end callback then loads url
        // into smallView and grows largeView back from 0 in another 200 ms, so the image changes
        // while largeView is at its smallest; the whole swap takes about 400 ms.
        ScaleAnimation animation = new ScaleAnimation(1.0f, 0f, 1.0f, 0.0f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(200);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // smallView is made VISIBLE as the shrink starts, before the new URL is set.
                smallView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                smallView.setImageURI(url);
                // The regrow starts from inside the shrink's end callback, which chains the two
                // steps without an AnimatorSet. Its listener does nothing.
                ScaleAnimation restoreAnimation = new ScaleAnimation(0f, 1.0f, 0f, 1.0f,
                        ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                restoreAnimation.setDuration(200);
                restoreAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                largeView.startAnimation(restoreAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        largeView.startAnimation(animation);
    }

    /**
     * Delay in milliseconds before the like-animation image is hidden. MSG_HIDE_LIKE is the
     * message code the handler checks for.
     */
    private static final int HIDE_DELAY_MS = 1300;
    private static final int MSG_HIDE_LIKE = 16;

    /**
     * 点赞以及动画
     */
    public static void likeButtonAnimation(final ImageView likeView, final ImageView animationImageView, long duration) {
        // The like icon dips to 70% and back on both axes over duration, with keyframes 1, 0.7 and
        // 1. Under the default accelerate-decelerate curve, a duration of 300 makes it smallest at
        // about 150 ms.
        ObjectAnimator likeCenterAnimatorX = ObjectAnimator.ofFloat(likeView, "scaleX", 1.0f, 0.7f, 1.0f);
        ObjectAnimator likeCenterAnimatorY = ObjectAnimator.ofFloat(likeView, "scaleY", 1.0f, 0.7f, 1.0f);

        AnimatorSet likeSet = new AnimatorSet();
        likeSet.setDuration(duration);
        likeSet.playTogether(likeCenterAnimatorX, likeCenterAnimatorY);
        likeSet.start();

        animationImageView.setVisibility(View.VISIBLE);
        animationImageView.setImageResource(R.drawable.like_animation);
        // The cast requires like_animation to be a frame-animation drawable; any other drawable
        // type throws ClassCastException.
        AnimationDrawable drawable = (AnimationDrawable) animationImageView.getDrawable();
        drawable.start();
        // Each call creates a Handler on the main looper and posts its own delayed message, so
        // every tap schedules its own hide after 1300 ms.
        new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Activity topActivity = ActivityStack.getInstance().getTopActivity();
                // The hide is skipped when the stack has no top activity or that activity is
                // finishing or destroyed.
                if (topActivity == null || topActivity.isFinishing() || topActivity.isDestroyed()){
                    return;
                }
                if(msg.what == MSG_HIDE_LIKE){
                    animationImageView.setVisibility(View.GONE);
                }
            }
        }.sendEmptyMessageDelayed(MSG_HIDE_LIKE, HIDE_DELAY_MS);
    }

    /**
     * 淡入并平移动画
     */
    public static void recommendFilterMoveAnimation(final View view, final String url, long duration, float startX, float endX) {
        // Fades in from 0 to 1 and slides from startX to endX at the same time over duration, with
        // both parts slowing toward the end.
        PropertyValuesHolder fadeInHolder = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);
        ObjectAnimator fadeInAnimator = ObjectAnimator.ofPropertyValuesHolder(view, fadeInHolder);
        fadeInAnimator.setInterpolator(new DecelerateInterpolator());
        fadeInAnimator.setDuration(duration);

        PropertyValuesHolder moveHolder = PropertyValuesHolder.ofFloat("translationX", startX, endX);
        ObjectAnimator moveAnimator = ObjectAnimator.ofPropertyValuesHolder(view, moveHolder);
        moveAnimator.setInterpolator(new DecelerateInterpolator());
        moveAnimator.setDuration(duration);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(fadeInAnimator, moveAnimator);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // At start, url is loaded and the view set VISIBLE only when url is non-empty and
                // the view is a SimpleDraweeView. Otherwise the view animates with whatever
                // visibility it already has.
                if (!TextUtils.isEmpty(url) && view instanceof SimpleDraweeView) {
                    ((SimpleDraweeView) view).setImageURI(url);
                    view.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        set.start();
    }

    /**
     * Callback for filterButtonMoveAnimation, which calls only animationEnd.
     */
    public interface AnimationCallback {
        void animationStart();

        void animationEnd();
    }

    /**
     * 缩放动画
     */
    public static ScaleAnimation viewScaleAnimation(float startScale, float endScale, long duration) {
        // Returns an unstarted scale from startScale to endScale on both axes, running once. The
        // pivot sits at 10% of the width and at the top edge, so the view grows or shrinks toward
        // its upper left.
        ScaleAnimation animation = new ScaleAnimation(startScale, endScale, startScale, endScale,
                ScaleAnimation.RELATIVE_TO_SELF, 0.1f, ScaleAnimation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(duration);
        return animation;
    }

    /**
     * 视图alpha渐变
     */
    public static void viewAlphaAnimation(final View view, float startAlpha, float endAlpha, long duration, boolean repeat) {
        // Uses the same visibility rules as alphaAnimation. With repeat set, the animator bounces
        // between the two values forever and never ends, so the GONE step does not run.
        ObjectAnimator anim = ObjectAnimator.ofFloat(view, "alpha", startAlpha, endAlpha);
        anim.setDuration(duration);
        if (repeat) {
            // Animation.REVERSE and Animation.INFINITE have the same int values as
            // ValueAnimator.REVERSE and ValueAnimator.INFINITE, so they work on this animator.
            anim.setRepeatMode(Animation.REVERSE);
            anim.setRepeatCount(Animation.INFINITE);
        }
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (Float.compare(endAlpha, 1.0f) == 0) {
                    view.setAlpha(0.0f);
                    view.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (Float.compare(endAlpha, 0.0f) == 0) {
                    view.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        anim.start();
    }

    /**
     * 视图alpha渐变
     */
    public static AlphaAnimation viewAlphaAnimation(float startAlpha, float endAlpha, long duration) {
        // Returns an unstarted alpha blink that reverses at each end and repeats forever.
        AlphaAnimation animation = new AlphaAnimation(startAlpha, endAlpha);
        animation.setDuration(duration);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(Animation.INFINITE);
        return animation;
    }

    /**
     * 视图上下抖动
     */
    public static void viewSharkAnimation(View view, long duration) {
        // Moves the view 5 dp up from its current translationY and then back. A repeat count of 1
        // with REVERSE plays forward once and backward once, so the total time is 2 × duration and
        // the view ends where it started.
        RBApplication application = RBApplication.getInstance();
        ObjectAnimator moveHolder = ObjectAnimator.ofPropertyValuesHolder(view, PropertyValuesHolder.ofFloat("translationY", view.getTranslationY(),
                view.getTranslationY() - DensityUtil.dip2px(application, 5.0f)));
        moveHolder.setDuration(duration);
        moveHolder.setRepeatMode(Animation.REVERSE);
        moveHolder.setRepeatCount(1);
        AnimatorSet set = new AnimatorSet();
        set.play(moveHolder);
        set.start();
    }

    /**
     * 视图位移
     */
    public static void viewTranslationAnimation(View view, float startY,
                                                float endY, long duration) {
        // Moves translationY from startY to endY, slowing at the end. Unlike viewSharkAnimation,
        // it jumps to startY first even if the view is somewhere else.
        PropertyValuesHolder moveHolder = PropertyValuesHolder.ofFloat("translationY", startY, endY);
        ObjectAnimator move = ObjectAnimator.ofPropertyValuesHolder(view, moveHolder);
        move.setInterpolator(new DecelerateInterpolator());
        move.setDuration(duration);
        AnimatorSet set = new AnimatorSet();
        set.play(move);
        set.start();
    }

    /**
     * 贴图预览动画
     */
    public static void stickerTipsAlphaAnimation(final View view, long duration) {
        // Seven alpha keyframes are evenly spaced on a linear curve: a fade in, two dips to 0.6,
        // then a fade out. With 1800 ms each step lasts 300 ms.
        PropertyValuesHolder fadeInHolder = PropertyValuesHolder.ofFloat("alpha", 0, 1f, 0.6f, 1f, 0.6f, 1f, 0);
        ObjectAnimator fadeInAnimator = ObjectAnimator.ofPropertyValuesHolder(view, fadeInHolder);
        fadeInAnimator.setInterpolator(new LinearInterpolator());
        fadeInAnimator.setDuration(duration);
        AnimatorSet set = new AnimatorSet();
        set.play(fadeInAnimator);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Runs after a cancel as well, since end follows cancel, so the view always
                // finishes GONE.
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        set.start();
    }

    /**
     * 缩小动画
     */
    public static void stickerScaleAnimation(final SimpleDraweeView smallView, final View largeView, final String url) {
        // Follows the same shrink, swap and regrow as filterScaleAnimation, but takes 300 ms down
        // and 500 ms up, and smallView's visibility is left unchanged.
        ScaleAnimation animation = new ScaleAnimation(1.0f, 0f, 1.0f, 0.0f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(300);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                smallView.setImageURI(url);
                ScaleAnimation restoreAnimation = new ScaleAnimation(0f, 1.0f, 0f, 1.0f,
                        ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                restoreAnimation.setDuration(500);
                restoreAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                largeView.startAnimation(restoreAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        largeView.startAnimation(animation);
    }
}
