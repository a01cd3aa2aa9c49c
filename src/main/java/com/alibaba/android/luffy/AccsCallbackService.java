/*
 * Receives server pushes delivered through the ACCS channel and acts on each one by its JSON
 * "topic" field. onData decodes the payload bytes to a string, parses it, and dispatches: a
 * log-upload request, a kick-off check, friendship changes and gag notices. Friendship changes and
 * gag notices are posted to EventBus. A kick-off is only acted on when the sender uid equals the
 * logged-in uid and the app is in the foreground. In that case userHasBeenKickOff confirms it with
 * the server before logging out. Every non-empty payload is then also rebroadcast inside the app
 * as "action_agoo_push", whatever its topic.
 */
package com.alibaba.android.luffy;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.biz.chat.UpdateFriendshipEvent;
import com.alibaba.android.luffy.biz.chat.UpdateUserGagEvent;
import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.luffy.tools.UserLogUploader;
import com.alibaba.android.luffy.tools.ProcessUtil;
import com.alibaba.android.luffy.tools.ActivityStack;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.rainbow_data_remote.api.account.UserHasBeenKickOffApi;
import com.alibaba.android.rainbow_data_remote.model.account.UserHasBeenKickOffVO;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.fastjson.JSONObject;
import com.taobao.accs.base.TaoBaseService;

import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.functions.Action1;

/**
 * Description : 服务端推送消息的回调接收器
 */

public class AccsCallbackService extends TaoBaseService {
  private final String TAG = "AccsCallbackService";
  private final String TOPIC = "topic";
  private final String SENDER = "senderUid";
  /**
   * Topic values are matched with equals against the parsed topic, so matching is exact and
   * case-sensitive; an unknown topic falls through every branch and only the rebroadcast runs.
   */
  private final String LOG_PUSH_ACTION = "log/userlog/upload";
  private final String OAUTH_KICK_OFF = "oauth/kickoff";                  // 异地登陆
  private final String DELETE_FRIEND = "friend/removeFriend";             //删除好友
  private final String RECEIVE_FRIEND_REQUEST = "friend/receiveFriend";   //收到好友申请
  private final String USER_TALKING_BARRED = "user/talkingBarred";        //禁言
  private final String REGISTER_NEW_MESSAGE = "community/msgCounts";      //有新消息

  @Override
  public void onData(String dataId, String userId, String serviceId, byte[] data, ExtraInfo extraInfo) {
    // 这里接收服务端对设备的消息回调
    String strMsg = new String(data);
    LogUtils.e(TAG, "onData " + dataId + ", " + userId + ", " + serviceId + ", " + strMsg + ", " + Thread.currentThread());
    // An empty payload skips both the topic dispatch and the rebroadcast below.
    if (!TextUtils.isEmpty(strMsg)) {
      JSONObject jsonObject = JSONObject.parseObject(strMsg);
      // getString yields null for a missing key, and because each constant sits on the left of
      // equals, a null topic matches no branch.
      String strTopic = jsonObject.getString(TOPIC);
      String strSender = jsonObject.getString(SENDER);
      if (LOG_PUSH_ACTION.equals(strTopic)) {
        // 处理日志上传推送
        UserLogUploader.getInstance().handleAccsPushMsg();
        Toast.makeText(this, "正在上传log", Toast.LENGTH_SHORT).show();
      } else if (OAUTH_KICK_OFF.equals(strTopic) && strSender.equals(UserManager.getInstance().getUid())) {
        //单点登陆类型为 kick_off 切当前处于前台
        if (ProcessUtil.isCurrentTop(getApplicationContext(), false)) {
          // The kick-off is acted on only while the app is on top; a push that arrives in the
          // background is dropped here and not retried.
          userHasBeenKickOff();
        }
      } else if (DELETE_FRIEND.equals(strTopic) || RECEIVE_FRIEND_REQUEST.equals(strTopic)) {
        // 删除朋友，收到朋友请求
        EventBus.getDefault().post(new UpdateFriendshipEvent(strSender));
      } else if (USER_TALKING_BARRED.equals(strTopic)) {
        // 收到禁言消息
        EventBus.getDefault().post(new UpdateUserGagEvent());
      }

      // This rebroadcast runs after the topic branch, for handled and unhandled topics alike, so
      // listeners such as the push test screen see every payload.
      Intent intent = new Intent();
      intent.setAction("action_agoo_push");
      // Setting the package limits delivery to receivers inside this app.
      intent.setPackage(getPackageName());
      // The extra carries the same decoded text as strMsg, not the parsed JSON.
      intent.putExtra("key_push_data", new String(data));
      sendBroadcast(intent);
    }
  }

  @Override
  public void onBind(String userId, int errorCode, ExtraInfo extraInfo) {
    // 绑定回调
    LogUtils.i(TAG, "onBind " + userId + ", " + errorCode);
  }

  @Override
  public void onUnbind(String userId, int errorCode, ExtraInfo extraInfo) {
    // 解除绑定回调
    LogUtils.i(TAG, "onUnbind " + userId + ", " + errorCode);
  }

  @Override
  public void onSendData(String dataId, String userId, int errorCode, ExtraInfo extraInfo) {
  }

  @Override
  public void onResponse(String dataId, String userId, int errorCode, byte[] data, ExtraInfo extraInfo) {
  }

  /**
   * The logout is confirmed with the server first: the request runs on an IO thread and the result
   * is handled on the main thread. Nothing happens unless InitActivity's check has already passed.
   */
  private void userHasBeenKickOff() {
    if (InitActivity.isInitActivityChecked()) {
      Observable.fromCallable(new Callable<UserHasBeenKickOffVO>() {
        @Override
        public UserHasBeenKickOffVO call() throws Exception {
          return (UserHasBeenKickOffVO) ApiRequestProxy.acquireVO(new UserHasBeenKickOffApi(), null, null);
        }
      }).subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new Action1<UserHasBeenKickOffVO>() {
            @Override
            public void call(UserHasBeenKickOffVO ret) {
              // The logout needs a non-null response that succeeded at both the transport and
              // business level and whose result is true; any other outcome leaves the user logged
              // in.
              if (ret != null && ret.isMtopSuccess() && ret.isBizSuccess() && ret.getResult()) {
                if (ActivityStack.getInstance().getTopActivity() != null) {
                  // The kick-off flag is set before logout so that it is already in place while
                  // logout runs; without a top activity neither step happens.
                  RBApplication.getInstance().setReceiveKickOff(true);
                  UserManager.getInstance().logout(ActivityStack.getInstance().getTopActivity(), false);
                }
              }
            }
          });
    }
  }
}
