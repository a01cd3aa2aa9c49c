/*
 * Wraps the OpenIM SDK in a lazily created, process-wide singleton. It initializes the SDK, logs a
 * user in and out, hands out chat fragments, and builds and sends messages. mAppKey is set only by
 * initOpenIM in the main process, and the kit lookup, chat fragments and contact lookups pass it
 * to the SDK. login replaces the shared mIMKit field. The send and forward methods use mIMKit
 * without a null check, so a login or getYWIMKit call must come first. Login success goes to an
 * optional listener, while errors are only logged.
 */
package com.alibaba.android.rainbow_infrastructure;

import android.app.Application;
import androidx.fragment.app.Fragment;

import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMCore;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.YWLoginParam;
import com.alibaba.mobileim.channel.YWEnum;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.YWContactManager;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWCustomMessageBody;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageBody;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.alibaba.mobileim.conversation.YWP2PConversationBody;
import com.alibaba.mobileim.login.YWLoginState;
import com.alibaba.tcms.env.EnvManager;
import com.alibaba.tcms.env.TcmsEnvType;
import com.alibaba.wxlib.util.SysUtil;

/**
 * 消息助手
 */

public class OpenIMHelper {

    public final static String EXTRA_SAY_HELLO_FLAG = "openim_say_hello_flag_extra";
    public final static String EXTRA_TARGET_UID = "openim_target_uid_extra";

    public final static String APP_KEY_RELEASE = "YOUR_RELEASE_APP_KEY";
    public final static String APP_KEY_DAILY = "YOUR_DAILY_APP_KEY";
    /**
     * Sent as the password for every login, whatever the uid.
     */
    public final static String PASSWORD = "none";

    /**
     * Holds the runtime class's toString, e.g. "class
     * com.alibaba.android.rainbow_infrastructure.OpenIMHelper", used as the log tag.
     */
    private final String TAG = getClass().toString();
    private static OpenIMHelper mInstance;
    private YWIMKit mIMKit;

    /**
     * Stays null until initOpenIM runs in the main process.
     */
    private String mAppKey;


    //发送消息超时时间
    private long MAX_TIMEOUT = 120;

    /**
     * Passed as the image type for every image message built here.
     */
    private String MIME_TYPE_JPEG = "jpg";

    private OpenIMHelper() { }

    /**
     * Synchronized so that two threads racing on the first call still share one instance.
     */
    public synchronized static OpenIMHelper getInstance() {
        if (null == mInstance) {
            mInstance = new OpenIMHelper();
        }
        return mInstance;
    }

    /**
     * SysUtil gets the application before any process check. The TCMS service process returns
     * early and never initializes the SDK. Only the main process picks the key and calls
     * YWAPI.init, with auto login turned off, so callers must call login themselves.
     */
    public void initOpenIM(Application application,boolean isRelease){
        SysUtil.setApplication(application);
        if (SysUtil.isTCMSServiceProcess(application)) {
            return;
        }
        EnvManager env =  EnvManager.getInstance();
        TcmsEnvType envType = env.getCurrentEnvType(application);
        LogUtils.i(TAG,"OpenIM EnvType = " + envType);
        if (SysUtil.isMainProcess()) {
            // 应用初始化
            mAppKey = isRelease ? APP_KEY_RELEASE : APP_KEY_DAILY;
            YWAPI.setEnableAutoLogin2(false);
            YWAPI.init(application, mAppKey);
        }
    }


    /**
     * login assigns mIMKit synchronously, before the asynchronous login finishes, so this returns
     * a kit even while login is pending. It returns null only if creating the kit threw. When a
     * kit already exists, uid is ignored and the existing kit is returned.
     */
    public YWIMKit getYWIMKit(String uid){
        if(mIMKit == null){
            login(uid,null);
        }
        return mIMKit;
    }

    /**
     * isCurrentUidLogin compares this result by reference with the held kit to tell which uid the
     * kit belongs to.
     */
    public YWIMKit initYWIMKit(String uid) {
        return YWAPI.getIMKitInstance(uid, mAppKey);
    }

    /**
     * mIMKit is replaced before login starts, so later calls use the new kit even if this login
     * fails. The listener hears only about success. Any Throwable from kit creation or the login
     * call is caught and logged, and the caller is not told.
     */
    public void login(String uid, final OpenIMLoginListener listener) {
        try {
            LogUtils.e(TAG,"login uid = " + uid);
            mIMKit = initYWIMKit(uid);
            mIMKit.getLoginService().login(YWLoginParam.createLoginParam(uid, PASSWORD), new IWxCallback() {
                @Override
                public void onSuccess(Object... objects) {
                    if(listener != null){
                        listener.onLoginSuccess();
                    }
                    // The result objects are concatenated with no separator, only for the log
                    // line.
                    StringBuilder sb = new StringBuilder();
                    if (objects != null) {
                        for (int i = 0; i < objects.length; i++) {
                            Object object = objects[i];
                            sb.append(object);
                        }
                    }

                    LogUtils.e(TAG, "login onSuccess: " + sb.toString());
                }

                @Override
                public void onError(int i, String s) {
                    LogUtils.e(TAG, "login onError: s = " + s + ", i = " + i);
                }

                @Override
                public void onProgress(int i) {
                }
            });
        } catch (Throwable e) {
            LogUtils.i(TAG,e.toString());
        }
    }

    /**
     * Does nothing when no kit exists. mIMKit is kept after logout, so getYWIMKit will not log in
     * again by itself.
     */
    public void logout() {
        if (mIMKit != null) {
            mIMKit.getLoginService().logout(new IWxCallback() {
                @Override
                public void onSuccess(Object... objects) {
                    LogUtils.e(TAG, "logout onSuccess: " + objects.toString());
                }

                @Override
                public void onError(int i, String s) {
                    LogUtils.e(TAG, "logout onError: i = " + i + " s = " + s);
                }

                @Override
                public void onProgress(int i) {
                }
            });
        }
    }

    /**
     * Because login sets mIMKit before returning, the fragment comes from the kit for currentUid
     * even while that login is still running.
     */
    public Fragment openChattingFragment(String currentUid,String targetUid) {
        if (!isCurrentUidLogin(currentUid)) {
            login(currentUid,null);
        }
        return mIMKit.getChattingFragment(targetUid,mAppKey);
    }

    /**
     * getYWIMKit may itself start a login when no kit exists yet. A login that is still in
     * progress counts as logged in, so openChattingFragment does not start a second one.
     */
    private boolean isCurrentUidLogin(String uid) {
        YWIMKit kit = OpenIMHelper.getInstance().getYWIMKit(uid);
        if (kit != null && kit == initYWIMKit(uid)) {
            YWLoginState ywLoginState = kit.getIMCore().getLoginState();
            if (ywLoginState == YWLoginState.success || ywLoginState == YWLoginState.logining){
                return true;
            }
        }
        return false;
    }

    /**
     * The numeric target id is turned into a string conversation id, and the conversation is
     * created if it is absent. The send timeout is MAX_TIMEOUT, 120.
     */
    public void sendTextMessage(long targetUid, String text, final IWxCallback callback){
        YWConversation conversation = mIMKit.getIMCore().getConversationService().getConversationCreater()
                .createConversationIfNotExist(String.valueOf(targetUid));
        YWMessage textMessage = YWMessageChannel.createTextMessage(text);
        conversation.getMessageSender().sendMessage(textMessage, MAX_TIMEOUT, callback);
    }

    /**
     * The conversation body is cast to a peer-to-peer body, so the target must map to a one-to-one
     * conversation. The target contact becomes the author of the local message.
     */
    public void sendLocalTextMessage(final long targetUid, final String text, final IWxCallback callback){
        YWIMCore imCore = mIMKit.getIMCore();
        YWConversation conversation = imCore.getConversationService().getConversationCreater()
                .createConversationIfNotExist(String.valueOf(targetUid));
        YWP2PConversationBody body = (YWP2PConversationBody) conversation.getConversationBody();
        IYWContact sender = body.getContact();
        if(sender == null) {//没有对方的联系人信息时，先获取对方的联系人信息
            sender = imCore.getContactService().getContactProfileInfo(String.valueOf(targetUid), mAppKey);
        }
        YWMessage nativeCustomMessage = YWMessageChannel.createTextMessage(text);
        nativeCustomMessage.setIsLocal(true);//标识为本地消息
        nativeCustomMessage.setMessageAuthor(sender);//设置消息作者
        conversation.getMessageSender().sendMessage(nativeCustomMessage, MAX_TIMEOUT, callback);
    }

    public void sendMessage(long targetUid, YWMessage message, final IWxCallback callback){
        YWConversation conversation = mIMKit.getIMCore().getConversationService().getConversationCreater()
                .createConversationIfNotExist(String.valueOf(targetUid));
        conversation.getMessageSender().sendMessage(message, MAX_TIMEOUT, callback);
    }

    /**
     * Looks up the contact under the given appkey rather than mAppKey. If the contact service is
     * null, nothing is sent and the callback is never called.
     */
    public void forwardMsg(long targetUid, String appkey, YWMessage message, final IWxCallback callback){
        YWIMCore imcore = mIMKit.getIMCore();
        YWContactManager contactManager = (YWContactManager) imcore.getContactService();
        if (contactManager != null) {
            IYWContact contact = contactManager.getContactProfileInfo(String.valueOf(targetUid), appkey);
            LogUtils.i("send","contact " + contact);
            imcore.getConversationService().forwardMsgToContact(contact, message, callback);
        }
    }

    /**
     * The SDK call gets its last flag as false. For large videos, the message's extra info is
     * tagged with type "animoji" and the given scale type.
     */
    public YWMessage createVideoMessage(String timePath, String completePath, int mediaLength, int fromSize, int width, int height, boolean isLargeVideo, String videoScaleType) {
        YWMessage message = YWMessageChannel.createShortVideoMessage(timePath, completePath, height, width, mediaLength, fromSize, false);
        if (isLargeVideo) {
            message.getMsgExInfo().put("videoType", "animoji");
            message.getMsgExInfo().put("animojiType", videoScaleType);
        }
        return message;
    }

    /**
     * The same local path goes in as both path arguments, with the JPEG type and big-image
     * resolution.
     */
    public YWMessage createImageMessage(String strFileLocalPath, int width, int height, int fileSize){
        return YWMessageChannel.createImageMessage(strFileLocalPath, strFileLocalPath,
                width, height, fileSize, MIME_TYPE_JPEG,
                YWEnum.SendImageResolutionType.BIG_IMAGE);
    }

    /**
     * data becomes the custom body's content and summary becomes its summary.
     */
    public YWMessage createCustomMessage(String data,String summary){
        YWMessageBody messageBody = new YWCustomMessageBody();
        messageBody.setContent(data);
        messageBody.setSummary(summary);
        return YWMessageChannel.createCustomMessage(messageBody);
    }

    /**
     * Wraps the link JSON in a custom message with the fixed summary "[分享]" and sends it like any
     * other message.
     */
    public void sendShareMessage(long targetUid,String linkJson, final IWxCallback callback){
        YWMessage message = createCustomMessage(linkJson,"[分享]");
        sendMessage(targetUid,message,callback);
    }

    /**
     * May start a login through getYWIMKit. The cache key's app key comes from isRelease, not from
     * mAppKey.
     */
    public void clearContactInfoCache(String uid,boolean isRelease){
        YWIMKit kit = OpenIMHelper.getInstance().getYWIMKit(uid);
        if (kit != null){
            YWContactManager contactService = (YWContactManager) kit.getContactService();
            if (contactService != null) {
                contactService.clearContactInfoCache(uid,getAppkey(isRelease));
            }
        }
    }

    /**
     * Makes the same release or daily choice as initOpenIM, without needing an instance.
     */
    public static String getAppkey(boolean isRelease){
        return (isRelease ? APP_KEY_RELEASE : APP_KEY_DAILY);
    }

    /**
     * Called only after a successful login. Failures never reach it.
     */
    public interface OpenIMLoginListener{
        void onLoginSuccess();
    }

}
