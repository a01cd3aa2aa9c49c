/*
 * Receives ACCS push messages, parses each payload as JSON and acts on its topic. onData reads
 * topic, senderUid and content from the payload. Depending on the topic it triggers a log upload,
 * logs out on a kick-off addressed to the current uid, posts friendship or muting events, or tags
 * an Intent with an EXTRA_TOPIC action name. After the topic branch the Intent is posted on
 * EventBus once MainActivity has registered, or queued on MainActivity before that.
 * checkKickOffAndLogout confirms an ordinary kick-off with the server on a background thread
 * before logging out on the main thread.
 */
package com.alibaba.android.luffy.push;

import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.InitActivity;
import com.alibaba.android.luffy.biz.chat.TalkingBarredEvent;
import com.alibaba.android.luffy.biz.chat.FriendshipPushEvent;
import com.alibaba.android.luffy.biz.home.MainActivity;
import com.alibaba.android.luffy.tools.ActivityStack;
import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.luffy.tools.ProcessUtils;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.luffy.tools.UserLogUploader;
import com.alibaba.android.rainbow_data_remote.api.account.UserHasBeenKickOffApi;
import com.alibaba.android.rainbow_data_remote.model.account.UserHasBeenKickOffVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.accs.base.TaoBaseService;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * AccsCallbackService
 *
 * 推送触发的处理
 */

public class AccsCallbackService extends TaoBaseService {
    private final String tag = "AccsCallbackService";

    /**
     * Extras and action of the Intent built for each message: EXTRA_TOPIC carries the action name
     * chosen by topic, and EXTRA_CONTENT is filled only for official labels.
     */
    public static final String EXTRA_TOPIC = "extra_accs_topic";
    public static final String EXTRA_CONTENT = "extra_accs_content";
    public static final String ACTION_ACCS_MESSAGE = "action_accs_message";

    /**
     * JSON field names read from every payload.
     */
    private final String topicKey = "topic";
    private final String senderUidKey = "senderUid";
    private final String contentKey = "content";

    /**
     * Topics matched through these fields in onData; further topics are compared inline there.
     */
    private final String logUploadTopic = "log/userlog/upload";
    private final String kickoffTopic = "oauth/kickoff";
    private final String backSystemKickoffTopic = "oauth/backSystemKickoff";    // 后台踢人
    private final String removeFriendTopic = "friend/removeFriend";
    private final String receiveFriendTopic = "friend/receiveFriend";
    private final String talkingBarredTopic = "user/talkingBarred";
    private final String msgCountsTopic = "community/msgCounts";

    @Override
    public void onBind(String userId, int errCode, ExtraInfo extraInfo) {
        LogUtils.info(tag, "onBind " + userId +", " + errCode);
    }

    @Override
    public void onUnbind(String userId, int errCode, ExtraInfo extraInfo) {
        LogUtils.info(tag, "onUnbind " + userId + ", " + errCode);
    }

    @Override
    public void onSendData(String serviceId, String dataId, int errCode, ExtraInfo extraInfo) {

    }

    @Override
    public void onData(String serviceId, String dataId, String appKey,  byte[] message, ExtraInfo extraInfo) {
        // The bytes are decoded with the platform default charset before JSON parsing.
        String msg = new String(message);
        LogUtils.error(tag, "onData " + serviceId + ", " + dataId + ", " + appKey
                + ", " + msg +", " +  Thread.currentThread());

       String topic,senderUid,accsContent;
       // An empty payload stops here, so no Intent is posted for it.
       if(TextUtils.isEmpty(msg)) return;

           JSONObject jsonObj = JSON.parseObject(msg);
           topic = jsonObj.getString(topicKey);
           senderUid = jsonObj.getString(senderUidKey);
           accsContent = jsonObj.getString(contentKey);

       // Created before branching so each branch can add extras; branches that add none, such as
       // log upload, kick-off and muting, still deliver it without EXTRA_TOPIC.
       Intent intent = new Intent(ACTION_ACCS_MESSAGE);
       if(logUploadTopic.equals(topic)) {
           // 日志上传
           UserLogUploader.getInstance().handleAccsPushMsg();
       } else if(kickoffTopic.equals(topic) && senderUid.equals(UserManager.getInstance().getUid())){

           // Reached only when senderUid equals the logged-in uid; the server check runs only when
           // ProcessUtils.isCurrentTop returns true.
           if(ProcessUtils.isCurrentTop(getApplicationContext(), false)){
               checkKickOffAndLogout();
           }

       } else if(backSystemKickoffTopic.equals(topic) && senderUid.equals(UserManager.getInstance().getUid())){
           //后台踢下线不用判断是否有进程被杀
           if(ActivityStack.getInstance().getTopActivity() != null) {
               // Unlike oauth/kickoff, this topic logs out without a server check. The kick-off
               // flag is set before logout, and nothing happens when no activity is on the stack.
               RBApplication.getInstance().setReceiveKickOff(true);
               UserManager.getInstance().logout(ActivityStack.getInstance().getTopActivity(), false);
           }
       } else if(removeFriendTopic.equals(topic) || receiveFriendTopic.equals(topic)) {
           // 好友关系变更推送
           EventBus.getDefault().post(new FriendshipPushEvent(senderUid));
           // Both friend topics post FriendshipPushEvent and tag the Intent with the same receive
           // action.
           intent.putExtra(EXTRA_TOPIC, "action_agoo_friend_receive");
       } else if(talkingBarredTopic.equals(topic)) {
           // 禁言
           EventBus.getDefault().post(new TalkingBarredEvent());
       } else if("friend/request".equals(topic)) {
           // 好友推送
           // 发消息去刷新好友页面
           EventBus.getDefault().post(new FriendshipPushEvent(senderUid));
           intent.putExtra(EXTRA_TOPIC, "action_agoo_friend_request");
           // A sender uid of zero or below is not attached; a positive one goes as a long under
           // extra_push_sender_uid.
           if (Long.valueOf(senderUid) > 0) {
               intent.putExtra("extra_push_sender_uid", Long.parseLong(senderUid));
           }
       } else if("friend/sayHello".equals(topic)) {
           intent.putExtra(EXTRA_TOPIC, "action_category_say_hello");
       } else if("community/sendLabel".equals(topic) || "community/personComment".equals(topic) || "community/replyPersonComment".equals(topic) || "community/personScore".equals(topic)) {
           // 赞和评论
           intent.putExtra(EXTRA_TOPIC, "action_agoo_face_message");
       } else if("community/postComment".equals(topic) || "community/replyPostComment".equals(topic)){
           intent.putExtra(EXTRA_TOPIC, "action_agoo_community_post_comment");
       } else if("community/postScore".equals(topic)){
           intent.putExtra(EXTRA_TOPIC, "action_agoo_community_post_score");
       } else if("community/sendPoiMarkNotice".equals(topic)){
           intent.putExtra(EXTRA_TOPIC, "action_poi_mark");
       } else if("community/commentScore".equals(topic)) {
           intent.putExtra(EXTRA_TOPIC, "action_agoo_community_post_score");
       } else if("community/commentAt".equals(topic)) {
           intent.putExtra(EXTRA_TOPIC, "action_agoo_community_comment_at");
       } else if("community/atInPostContent".equals(topic)) {
           intent.putExtra(EXTRA_TOPIC, "action_agoo_community_post_at");
       } else if("community/sendPostNotice".equals(topic)) {
           intent.putExtra(EXTRA_TOPIC, "action_new_post_notice");
       } else if("community/sendOfficialLabel".equals(topic)) {
           intent.putExtra(EXTRA_TOPIC, "action_agoo_official_label");
           // Only this topic forwards the raw content field.
           intent.putExtra(EXTRA_CONTENT, accsContent);
       } else {
           // Any unmatched topic, null included, falls back to the generic push action.
           intent.putExtra(EXTRA_TOPIC, "action_agoo_push");
       }

        // Until MainActivity has registered with EventBus, intents are handed to MainActivity to
        // hold instead of being posted.
        if (MainActivity.sEventBusRegistered) {
            EventBus.getDefault().post(intent);
        } else {
            MainActivity.addAccsIntents(intent);
        }
    }

    @Override
    public void onResponse(String s, String s1, int i, byte[] bytes, ExtraInfo extraInfo) {

    }

    private void checkKickOffAndLogout() {
        // Skips the server check until InitActivity reports its check done.
        if(!InitActivity.isInitActivityChecked()){
            return;
        }

        // The kick-off API is called with the device id on an io thread, and the result is handled
        // on the main thread.
        Observable.fromCallable(new Callable<UserHasBeenKickOffVO>() {
            @Override
            public UserHasBeenKickOffVO call() throws Exception {
                Map<String, String> args = new HashMap<>();
                args.put("deviceId", ApiRequestUtils.getDeviceId());
                return (UserHasBeenKickOffVO) ApiRequestProxy.acquireVO(new UserHasBeenKickOffApi(), args, null);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<UserHasBeenKickOffVO>() {
                    @Override
                    public void call(UserHasBeenKickOffVO userHasBeenKickOffVO) {
                        // Logs out only when the response exists, both the transport and business
                        // success flags are set, the result is true, and a top activity is
                        // available to log out from.
                        if (userHasBeenKickOffVO != null && userHasBeenKickOffVO.isMtopSuccess() && userHasBeenKickOffVO.isBizSuccess() && userHasBeenKickOffVO.getResult()){
                            if(ActivityStack.getInstance().getTopActivity() != null) {
                                RBApplication.getInstance().setReceiveKickOff(true);
                                UserManager.getInstance().logout(ActivityStack.getInstance().getTopActivity(), false);
                            }
                        }
                    }
                });
    }

    /**
     * Being Serializable, instances can be placed in Intent extras; the class holds the referring
     * user's uid, name and avatar plus three text fields.
     */
    public static class PushMessageContent implements Serializable{

        private String referUid;
        private String referUserName;
        private String referUserAvatar;
        private String describe;
        private String content;
        private String pushContent;

        public String getContent() {
            return content;
        }

        public String getDescribe() {
            return describe;
        }

        public String getPushContent() {
            return pushContent;
        }

        public String getReferUid() {
            return referUid;
        }

        public String getReferUserAvatar() {
            return referUserAvatar;
        }

        public String getReferUserName() {
            return referUserName;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setDescribe(String describe) {
            this.describe = describe;
        }

        public void setPushContent(String pushContent) {
            this.pushContent = pushContent;
        }

        public void setReferUid(String referUid) {
            this.referUid = referUid;
        }

        public void setReferUserAvatar(String referUserAvatar) {
            this.referUserAvatar = referUserAvatar;
        }

        public void setReferUserName(String referUserName) {
            this.referUserName = referUserName;
        }
    }
}
