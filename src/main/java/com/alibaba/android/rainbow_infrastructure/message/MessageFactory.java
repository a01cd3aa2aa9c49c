/*
 * Builds IM SDK Message objects for text, @-mention text, audio, image, video and custom types,
 * and stamps each one with the current user's uid, username and avatar. Callers take the single
 * instance from getInstance, then call init to fetch the MessageBuilder that every create method
 * uses. They also call setUserInfo to fill the sender fields that all later messages share. Each
 * create method builds its message through the builder, then hands it to addExtInfoToYWMessage,
 * which merges the sender fields into an extension map and attaches that map.
 */
package com.alibaba.android.rainbow_infrastructure.message;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alibaba.android.rainbow_infrastructure.im.bean.TribeMemberForAt;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.RainbowFileUtil;
import com.alibaba.wukong.auth.AuthService;
import com.alibaba.wukong.im.IMEngine;
import com.alibaba.wukong.im.Message;
import com.alibaba.wukong.im.MessageBuilder;
import com.alibaba.wukong.im.MessageContent;
import com.alibaba.wukong.im.XPNInfo;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageFactory {

    private static MessageFactory instance;
    /**
     * Null until init runs, so any create method called earlier throws NullPointerException.
     */
    private MessageBuilder messageBuilder;
    private Application application;
    //扩展信息内容
    private String uid;         //用户id
    /**
     * These fields and uid are written only by setUserInfo; before that, messages carry null under
     * the three extension keys.
     */
    private String username;    //用户名
    private String avatar;      //用户头像
    public static final String FORMAT_JPG = "jpg";
    public static final String FORMAT_GIF = "gif";
    public static final String FORMAT_MP4 = "mp4";

    /**
     * Keys under which addExtInfoToYWMessage stores the sender fields, public so that code reading
     * a message extension can look them up.
     */
    public static final String EXTINFO_UID_KEY = "extinfo_uid";
    public static final String EXTINFO_USERNAME_KEY = "extinfo_username";
    public static final String EXTINFO_AVATAR_KEY = "extinfo_avatar";
    public static final String FORWARD_MSG_KEY = "isForwardMsg";

    private MessageFactory() {
    }

    //给图片消息的扩展信息加上文件md5
    private void addContentMd5(MessageContent content, String filePath) {
        LogUtils.i("iii", content.getClass().toString());
        if (content != null && content instanceof MessageContent.ImageContent && !TextUtils.isEmpty(filePath)) {
            String fileMD5 = RainbowFileUtil.getFileMD5(new File(filePath));
            if (TextUtils.isEmpty(fileMD5)) {
                return;
            }
            Map<String, String> extension = ((MessageContent.ImageContent) content).getExtension();
            (extension == null ? new HashMap<String, String>() : extension).put("content_md5", fileMD5);
        }
    }

    //设置扩展信息
    public void addExtInfoToYWMessage(Message message, Map<String, String> extInfo) {
        // A null message returns quietly, and a null extInfo is replaced by a fresh map below, so
        // the sender fields are still attached.
        if (message == null) {
            return;
        }
        if (extInfo == null) {
            extInfo = new HashMap<>();
        }
        // These puts go into the caller's own map and overwrite entries with the same names:
        // {extinfo_uid: "7", k: "v"} with uid "9" becomes {extinfo_uid: "9", k: "v"} plus the
        // avatar and username keys.
        extInfo.put(EXTINFO_AVATAR_KEY, avatar);
        extInfo.put(EXTINFO_UID_KEY, uid);
        extInfo.put(EXTINFO_USERNAME_KEY, username);
        messageBuilder.setAttributeExtension(message, extInfo);
    }
    //建立AT消息
    public Message createAtTextMsg(String msg, @NonNull List<TribeMemberForAt> members, Map<String, String> extInfo) {

        // With nobody to mention, it falls back to a plain text message that still gets the sender
        // fields.
        if (members == null || members.size() == 0) {
            return createTextMsg(msg, extInfo);
        }

        Map<Long, String> atMaps = new HashMap<Long, String>();
        for (int i = 0; i < members.size(); i++) {
            TribeMemberForAt tmfa = members.get(i);
            // A non-numeric uid throws NumberFormatException, and a repeated uid keeps the last
            // nick; members with uid "42" and nick "Ann" give {42L: "Ann"}.
            atMaps.put(Long.parseLong(tmfa.getUid()), tmfa.getNick());
        }

        Message message = messageBuilder.buildTextMessage(msg, atMaps);

        addExtInfoToYWMessage(message, extInfo);
        return message;
    }

    //创建音频信息
    public Message createAudioMsg(String audioPath, long duration, Map<String, String> extInfo) {
        Message message = messageBuilder.buildAudioMessage(audioPath, duration, null);
        addExtInfoToYWMessage(message, extInfo);
        return message;
    }

    /**
     * 创建自定义消息
     *
     * @param customType  自定义消息类型
     */
    public Message createCustomMsg(int customType, String key, long value, Map<String, String> extInfo) {
        // customType fills both of the first two builder arguments, and the caller's extInfo goes
        // to the builder here.
        Message message = messageBuilder.buildCustomMessage(customType, customType, key, value, extInfo);
        // Null here means that only a fresh map of the three sender fields is attached at this
        // step.
        addExtInfoToYWMessage(message, null);

        XPNInfo customInfo = new XPNInfo();
        // Known types set the XPNInfo msgText label: 4518 gives [话题], 4513 gives [地理围栏], 4514
        // gives [现场], 4512 gives [名片], and 4511 and 4517 both give [分享]; any other type appends
        // nothing.
        if (4518 == customType) {//话题
            customInfo.msgText = "[话题]";
        } else if (4513 == customType) {
            customInfo.msgText = "[地理围栏]";
        } else if (4514 == customType) {
            customInfo.msgText = "[现场]";
        } else if (4512 == customType) {//名片
            customInfo.msgText = "[名片]";
        } else if (4511 == customType) {
            customInfo.msgText = "[分享]";
        } else if (4517 == customType) {
            customInfo.msgText = "[分享]";
        } else {
            customInfo = null;
        }

        if (customInfo != null) {
            messageBuilder.appendAttributes(message, customInfo);
        }
        return message;
    }

    //创建图片消息
    public Message createImageMsg(String imgPath, String ext, long width, String imgType, int imageFlag, Map<String, String> extInfo) {
        Message message = messageBuilder.buildImageMessage(imgPath, ext, width, imgType, imageFlag);
        addExtInfoToYWMessage(message, extInfo);
        return message;
    }

    //创建文本消息
    public Message createTextMsg(String msg, Map<String, String> extInfo) {
        Message message = messageBuilder.buildTextMessage(msg);
        addExtInfoToYWMessage(message, extInfo);
        return message;
    }


    //创建视频消息
    public Message createVideoMsg(String videoPath, long videoSize, String thumbPicPath, long durationTime, int height, int width, long thumbSize, String thumbMd5, Map<String, String> extInfo) {

        // The format is always FORMAT_MP4, whatever file videoPath names.
        Message message = messageBuilder.buildVideoMessage(videoPath, videoSize, thumbPicPath, durationTime, height, width, FORMAT_MP4, thumbSize, thumbMd5);

        addExtInfoToYWMessage(message, extInfo);
        return message;
    }

    //利用单例模式创建一个工厂类
    public static synchronized MessageFactory getInstance() {
        // The method is synchronized, so concurrent first calls still create only one instance.
        if (instance == null) {
            instance = new MessageFactory();
        }
        return instance;
    }

    public void init(Application application) {
        this.application = application;
        messageBuilder = IMEngine.getIMService(MessageBuilder.class);
        //定义MessageBuilder
    }

    //设置用户信息
    public void setUserInfo(String uid, String username, String avatar) {
        this.uid = uid;
        this.username = username;
        this.avatar = avatar;
        // Besides caching the fields, the username is set as the nickname on the SDK's
        // AuthService.
        AuthService authService = IMEngine.getIMService(AuthService.class);
        authService.setNickname(this.username);
    }

}
