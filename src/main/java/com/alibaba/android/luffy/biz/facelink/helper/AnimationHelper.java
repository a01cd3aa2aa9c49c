/*
 * Static helpers that start short view animations on whatever views the caller passes in. Each
 * method builds its own animators and keeps no state between calls. likeButtonAnimation pulses a
 * button, plays a frame animation on a second view and hides that view after a delay. The other
 * methods cover alpha fades, a fade-out followed by a fade-in, a small vertical shake, a counting
 * number and a repeating scale pulse. RiseNumberAnimation and likeButtonAnimation read string and
 * drawable resources that the caller's views must be able to resolve.
 */
package com.alibaba.android.luffy.biz.facelink.helper;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.tools.DensityUtil;

/**
 * 类描述：操作动画的Helper类
 *
 */
public class AnimationHelper {

    /**
     * The message code the private Handler in likeButtonAnimation matches to hide the animation
     * view.
     */
    private static final int MSG_VIEW_DISAPPEAR_KEY = 16;
    /**
     * How long, in milliseconds, the like frame animation stays visible before it is set to GONE;
     * this does not depend on the duration argument.
     */
    private static final int MSG_VIEW_DISAPPEAR_DELAY = 1300;

    public static void likeButtonAnimation(ImageView likeView, final ImageView animationView, long duration) {
        // Both axes go from 1.0 down to 0.7 and back in one AnimatorSet, so the button shrinks and
        // springs back within a single duration.
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(likeView, "scaleX", 1.0f, 0.7f, 1.0f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(likeView, "scaleY", 1.0f, 0.7f, 1.0f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(duration);//改变动画时间
        animatorSet.playTogether(scaleXAnimator, scaleYAnimator);
        animatorSet.start();

        animationView.setVisibility(View.VISIBLE);
        animationView.setImageResource(R.drawable.like_animation);
        // The cast requires like_animation to inflate to an AnimationDrawable; any other drawable
        // type throws ClassCastException here.
        AnimationDrawable animationDrawable = (AnimationDrawable) animationView.getDrawable();
        animationDrawable.start();

        // The no-argument Handler binds to the calling thread's Looper, so this method must run on
        // a thread that has one, normally the UI thread.
        Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_VIEW_DISAPPEAR_KEY:
                        animationView.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
            }
        };
        // The hide is scheduled independently of the AnimatorSet, so the view disappears after
        // 1300 ms even if the pulse or the frame animation is still running.
        handler.sendEmptyMessageDelayed(MSG_VIEW_DISAPPEAR_KEY, MSG_VIEW_DISAPPEAR_DELAY);
    }

    /**
     * 透明度渐变动画
     */
    public static void alphaAnimation(final View view, float start, float end, long duration) {
        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", start, end);
        alpha.setDuration(duration);//改变动画时间
        alpha.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

            }
        });
        alpha.start();
    }

    /**
     * 一个View淡出结束后，另一个View淡入
     */
    public static void faceLinkProgressAlphaAnimation(final View disView, final View appearView, long disAnimDuration , long appearAnimDuration ){
        // Each view's animation has its own duration.
        ObjectAnimator disAppearAnimator = ObjectAnimator.ofPropertyValuesHolder(disView, PropertyValuesHolder.ofFloat("alpha",1f,0f));
        disAppearAnimator.setDuration(disAnimDuration);
        ObjectAnimator appearAnimator = ObjectAnimator.ofPropertyValuesHolder(appearView, PropertyValuesHolder.ofFloat("alpha",0f,1f));
        appearAnimator.setDuration(appearAnimDuration);


        AnimatorSet animatorSet = new AnimatorSet();
        // play().after() starts the fade-in only once the fade-out ends, so the total time is the
        // sum; for example, 300 ms plus 200 ms gives 500 ms.
        animatorSet.play(appearAnimator).after(disAppearAnimator);
        animatorSet.start();
    }

    public static void viewSharkAnimation(View sharkView, long animDuration ){
        RBApplication app = RBApplication.getInstance();
        // The shake starts from the translationY the view has when called and moves 5 dp upward,
        // converted to pixels with the application context.
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(sharkView, PropertyValuesHolder.ofFloat("translationY",
                sharkView.getTranslationY() , sharkView.getTranslationY() - DensityUtil.dip2px(app, 5)));
        objectAnimator.setDuration(animDuration);
        // REVERSE with a repeat count of 1 plays the move once and then once backwards, returning
        // the view to its start after 2 × animDuration.
        objectAnimator.setRepeatMode(ValueAnimator.REVERSE);
        objectAnimator.setRepeatCount(1);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(objectAnimator);
        animatorSet.start();

    }

    public static void RiseNumberAnimation(final TextView numView, int origin, int next , long animDuration ){
        // ofInt yields whole numbers between origin and next; for example, 60 to 80 shows every
        // intermediate integer that a frame lands on.
        ValueAnimator animator = ValueAnimator.ofInt(origin, next);
        animator.setDuration(animDuration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame formats the current integer into the self_beauty_percent_text string,
                // so that resource must hold a format placeholder for one string argument.
                if(numView != null) {
                    numView.setText(String.format(numView.getResources().getString(R.string.self_beauty_percent_text) , animation.getAnimatedValue().toString()));
                }
            }
        });
        animator.start();
    }

    /**
     * Returns the animation without starting it; the caller must attach it to a view, for example
     * with startAnimation.
     */
    public static ScaleAnimation ImageScaleAnimation(float numScale, long duration){
        ScaleAnimation animation = new ScaleAnimation(
                1.0f, numScale, 1.0f, numScale,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        animation.setDuration(duration);
        animation.setRepeatMode(Animation.REVERSE);
        // With INFINITE and REVERSE, the scale grows from 1.0 to numScale around the view centre
        // and back forever, until the animation is cancelled or cleared.
        animation.setRepeatCount(Animation.INFINITE);
        return animation;
    }
}
