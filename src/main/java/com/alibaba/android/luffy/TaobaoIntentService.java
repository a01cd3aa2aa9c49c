/*
 * Receives push-service callbacks and turns pass-through messages into a broadcast inside the app.
 * onMessage copies the body and id extras into a new intent with action messageAction, limited to
 * this app's package, and sends it; errors and registration changes are only logged. The static
 * helpers clear all shown notifications when the feed or message tab comes forward, and the public
 * action names are constants for other components to match.
 */
package com.alibaba.android.luffy;

import android.content.Context;
import android.content.Intent;

import com.alibaba.android.luffy.push.NotificationService;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.taobao.agoo.TaobaoBaseIntentService;

public class TaobaoIntentService extends TaobaoBaseIntentService {
    /**
     * Within this class only messageAction is used; the other action names are not referenced
     * here.
     */
    public static final String pushAction = "action_agoo_push";
    public static final String friendRequestAction = "action_agoo_friend_request";
    public static final String friendReceiveAction = "action_agoo_friend_receive";
    public static final String messageAction = "luffy_action_agoo_message";
    public static final String faceMessageAction = "action_agoo_face_message";
    public static final String officialLabelAction = "action_agoo_official_label";
    public static final String communityPostCommentAction = "action_agoo_community_post_comment";
    public static final String communityCommentAtAction = "action_agoo_community_comment_at";
    public static final String communityPostAtAction = "action_agoo_community_post_at";
    public static final String communityPostScoreAction = "action_agoo_community_post_score";
    public static final String poiMarkAction = "action_poi_mark";//poi
    public static final String newPostNoticeAction = "action_new_post_notice";//new_post
    public static final String startTribeNoticeAction = "action_start_tribe_notice";
    public static final String categoryBopsPushAction = "action_category_bops_push";
    public static final String categorySayHelloAction = "action_category_say_hello";
    private static final String tag = "TaobaoIntentService";

    /**
     * The feed tab came to the front, so the shown push notifications are read: they are cleared.
     */
    public static void onFeedFgLaunched(Context context) {
        NotificationService.clearAllNotifications(context);
    }

    /**
     * The message tab came to the front, so the shown push notifications are read: they are
     * cleared.
     */
    public static void onMessageFgLaunched(Context context) {
        NotificationService.clearAllNotifications(context);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    /**
     * 错误回调
     */
    @Override
    protected void onError(Context context, String errorMessage) {
        LogUtils.e(tag, "onError():[" + errorMessage + "]");
    }
    
    /**
     * 处理透传消息
     */
    @Override
    protected void onMessage(Context context, Intent intent) {
        // setPackage keeps the broadcast inside this app, so only its own receivers get the
        // message.
        Intent in = new Intent(messageAction);
        in.setPackage(context.getPackageName());
        // A missing extra comes back as null from getStringExtra and is forwarded as null.
        String body = intent.getStringExtra("body");
        String id = intent.getStringExtra("id");
        in.putExtra("body", body);
        in.putExtra("id", id);
        context.sendBroadcast(in);
        LogUtils.w(tag, "onMessage():[id = " + id + ", message = " + body + "]");
    }

    /**
     * 处理注册消息
     */
    @Override
    protected void onRegistered(Context context, String registrationId) {
        // Logs the calling thread's name to show which thread the push library uses for
        // registration callbacks.
        LogUtils.d(tag, "onRegistered()[current-thread-name:"
                + Thread.currentThread().getName() + "][" + registrationId + "]");
    }

    /**
     * 处理取消注册消息
     */
    @Override
    protected void onUnregistered(Context context, String registrationId) {
        LogUtils.d(tag, "onUnregistered()[current-thread-name:"
                + Thread.currentThread().getName() + "][" + registrationId + "]");
    }
}
