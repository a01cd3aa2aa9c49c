/*
 * Handles a press on a row's add button by passing the call through UserInfoAspect's user info
 * check before the adapter runs the add-friend step. onClick builds a join point and a
 * ClickClosure over itself, the view and that join point, and hands both to
 * checkUserInfoComplemented. receiveClickProceed then reads the holder's current position and
 * calls the adapter's e, which goes through the aspect again with its own Tracked annotation.
 */
package com.alibaba.android.luffy.biz.friends.addfriend.adapter;

import android.alibaba.com.aspectj.UserInfoAspect;
import android.alibaba.com.aspectj.annotation.Tracked;
import android.view.View;

import java.lang.annotation.Annotation;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;

class ReceiveClickListener implements View.OnClickListener{
    /**
     * Both fields are set once in the constructor; the holder supplies the views and the position
     * at click time.
     */
    final FriendAdapter adapter;
    final FriendAdapter.FriendItemHolder holder;

    ReceiveClickListener(FriendAdapter.FriendItemHolder holder, FriendAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    static final void receiveClickProceed(ReceiveClickListener listener, View v, JoinPoint joinPoint) {
        FriendAdapter.FriendItemHolder holder1 = listener.holder;
        // The position is read when this runs, not when the listener was made; a -1 is passed
        // through, and addFriendProceed ignores it.
        listener.adapter.e(holder1.receiveButton, holder1.addFriendText, holder1.getLayoutPosition());
    }

    // Runs receiveClickProceed through UserInfoAspect's user info check.
    @Tracked()
    @Override
    public void onClick(View v) {
        try {
            // v is the only argument recorded in the join point.
            JoinPoint joinPoint = Factory.makeJP(joinPointSignature, this, this, v);
            UserInfoAspect aspect = UserInfoAspect.aspectOf();
            Object[] closureState = {this, v, joinPoint};
            ProceedingJoinPoint proceedingJoinPoint = new ClickClosure(closureState).linkClosureAndJoinPoint(69648);
            // Cached after the first reflective lookup of onClick's Tracked annotation.
            Annotation annotation = trackedAnnotation;
            if (annotation == null) {
                annotation = ReceiveClickListener.class.getDeclaredMethod("onClick", View.class).getAnnotation(Tracked.class);
                trackedAnnotation = annotation;
            }
            aspect.checkUserInfoComplemented(proceedingJoinPoint, (Tracked) annotation);
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    // Throws the given throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The erased cast lets any throwable leave onClick unchanged.
        throw (T) thrown;
    }

    private static JoinPoint.StaticPart joinPointSignature;
    private static Annotation trackedAnnotation;

    static {
        // Sets joinPointSignature at class load, before any onClick can run.
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("FriendAdapter.java", ReceiveClickListener.class);
        // Describes onClick as a method-execution join point that takes one View named v and
        // returns void.
        joinPointSignature = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.alibaba.android.luffy.biz.friends.addfriend.adapter.FriendAdapter$FriendItemHolder$1", "android.view.View", "v", "", "void"), 148);
    }
}
