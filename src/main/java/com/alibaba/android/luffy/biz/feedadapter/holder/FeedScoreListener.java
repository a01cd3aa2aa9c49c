/*
 * Receives the like score when the like animation starts and, after
 * UserInfoAspect.checkUserInfoComplemented, adds it to the holder's post through its controller.
 * call wraps addScoreIfAllowed in a ScoreCallClosure with a join point, so the score is added only
 * when that closure runs.
 */
package com.alibaba.android.luffy.biz.feedadapter.holder;

import android.alibaba.com.aspectj.UserInfoAspect;
import android.alibaba.com.aspectj.annotation.Tracked;

import com.alibaba.android.luffy.biz.feedadapter.FeedRecycleViewAdapter;
import com.alibaba.android.rainbow_data_remote.model.community.post.FeedPostBean;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

import java.lang.annotation.Annotation;

class FeedScoreListener implements FeedRecycleViewAdapter.LikeAnimationListener {

    /**
     * Tracked annotation of call, found by reflection once and cached for all listeners.
     */
    private static Annotation callAnnotation;

    /**
     * The holder whose feedPost and controller receive the score. It is read at run time, so a
     * rebound holder scores its current post.
     */
    final BaseUserPostViewHolder holder;

    FeedScoreListener(BaseUserPostViewHolder viewHolder) {
        holder = viewHolder;
    }

    @Override
    @Tracked(event = "Like")
    public void call(String mood, boolean isContentDoubleClick) {
        try {
            JoinPoint joinPoint = Factory.makeJP(callJoinPoint, this, this, mood, Conversions.booleanObject(isContentDoubleClick));

            UserInfoAspect aspectOf = UserInfoAspect.aspectOf();
            if (callAnnotation == null) {
                callAnnotation = FeedScoreListener.class.getDeclaredMethod("call", String.class, boolean.class).getAnnotation(Tracked.class);
            }
            // The boolean is boxed for the closure state and unboxed again in ScoreCallClosure.
            aspectOf.checkUserInfoComplemented(new ScoreCallClosure(new Object[]{this, mood, Conversions.booleanObject(isContentDoubleClick), joinPoint}).linkClosureAndJoinPoint(69648), (Tracked) callAnnotation);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    static final void addScoreIfAllowed(FeedScoreListener listener, String mood, boolean isContentDoubleClick, JoinPoint joinPoint) {
        //如果双击，判断是否已经评过分，如果评过分就不处理
        final FeedPostBean postBean = listener.holder.feedPost;
        // Double taps are skipped when the bound post is already scored. Score taps always add,
        // and so do double taps when no post is bound or it is unscored.
        if (!(isContentDoubleClick && postBean != null && postBean.isScored())) {
            listener.holder.postContentView.addScore(mood);
        }
    }

    private static final JoinPoint.StaticPart callJoinPoint;

    static {
        // Static join-point description reused by each call.
        Factory factory = new Factory("BaseUserPostViewHolder.java", FeedScoreListener.class);
        callJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "call", "com.alibaba.android.luffy.biz.feedadapter.viewholder.BaseUserPostViewHolder$2", "java.lang.String:boolean", "mood:isContentDoubleClick", "", "void"), 265);
    }

    // 不经包装地重新抛出受检异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
