package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.channel.YWEnum;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.lib.model.message.Message;
import com.alibaba.mobileim.standin.OpenIMServerStandIn;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Makes the messages that a conversation's sender sends. The sub type tells the kind: 0 text,
 * 1 image, 2 voice, 3 short video, 4 gif image, 17 custom, 66 withdraw.
 */
public class YWMessageChannel {

    public static final int SUB_TYPE_TEXT = 0;
    public static final int SUB_TYPE_IMAGE = 1;
    public static final int SUB_TYPE_SHORT_VIDEO = 3;
    public static final int SUB_TYPE_GIF = 4;
    public static final int SUB_TYPE_CUSTOM = 17;
    public static final int SUB_TYPE_WITHDRAW = 66;

    public static YWMessage createTextMessage(String text) {
        YWMessageBody body = new YWMessageBody();
        body.setContent(text);
        body.setSummary(text);
        return OpenIMServerStandIn.newMessage(SUB_TYPE_TEXT, body);
    }

    /** An image message: content is the file's path, the preview path goes into the extra data. */
    public static YWMessage createImageMessage(String imagePath, String previewPath, int width, int height, int size,
                                               String mimeType, YWEnum.SendImageResolutionType resolutionType) {
        YWMessageBody body = new YWMessageBody();
        body.setContent(imagePath);
        body.setExtraData(previewPath);
        YWMessage message = OpenIMServerStandIn.newMessage(SUB_TYPE_IMAGE, body);
        message.addMsgExInfo("width", String.valueOf(width));
        message.addMsgExInfo("height", String.valueOf(height));
        message.addMsgExInfo("size", String.valueOf(size));
        message.addMsgExInfo("mimeType", mimeType);
        message.addMsgExInfo("resolution", resolutionType.name());
        return message;
    }

    public static YWMessage createGifImageMessage(String imagePath, String previewPath, int width, int height, long size) {
        YWMessageBody body = new YWMessageBody();
        body.setContent(imagePath);
        body.setExtraData(previewPath);
        YWMessage message = OpenIMServerStandIn.newMessage(SUB_TYPE_GIF, body);
        message.addMsgExInfo("width", String.valueOf(width));
        message.addMsgExInfo("height", String.valueOf(height));
        message.addMsgExInfo("size", String.valueOf(size));
        return message;
    }

    /** A short video: its path (the content), its first frame picture, length, size and frame. */
    public static YWMessage createShortVideoMessage(String videoPath, String framePic, int playTime, int size,
                                                    int width, int height, boolean fromAlbum) {
        YWVideoMessageBody body = new YWVideoMessageBody();
        body.setContent(videoPath);
        body.setFramePic(framePic);
        body.setPlayTime(playTime);
        body.setFileSize(size);
        body.setWidth(width);
        body.setHeight(height);
        return OpenIMServerStandIn.newMessage(SUB_TYPE_SHORT_VIDEO, body);
    }

    public static YWMessage createCustomMessage(YWMessageBody body) {
        return OpenIMServerStandIn.newMessage(SUB_TYPE_CUSTOM, body);
    }

    /** The message that takes back the given one; its content is the withdrawn message's id. */
    public static YWMessage createWithdrawMessage(YWMessage message) {
        YWMessageBody body = new YWMessageBody();
        body.setContent(String.valueOf(message.getMsgId()));
        return OpenIMServerStandIn.newMessage(SUB_TYPE_WITHDRAW, body);
    }

    /** A custom message of the kit's own (sub type 66), such as a diagnose command. */
    public static YWMessage createInternalCustomMessage(YWMessageBody body) {
        return OpenIMServerStandIn.newMessage(66, body);
    }

    /** A voice message: content is the recording's path, with its length in seconds, size and format. */
    public static YWMessage createAudioMessage(String audioPath, int playTime, int size, String mimeType) {
        YWAudioMessageBody body = new YWAudioMessageBody();
        body.setContent(audioPath);
        body.setPlayTime(playTime);
        body.setFileSize(size);
        YWMessage message = OpenIMServerStandIn.newMessage(2, body);
        message.addMsgExInfo("mimeType", mimeType);
        return message;
    }

    /** An image message sent in the big (default) resolution. */
    public static YWMessage createImageMessage(String imagePath, String previewPath, int width, int height, int size,
                                               String mimeType) {
        return createImageMessage(imagePath, previewPath, width, height, size, mimeType,
                YWEnum.SendImageResolutionType.BIG_IMAGE);
    }

    /** A system notice (sub type -1) kept in the local conversation only, never sent to the peer. */
    public static YWMessage createLocalSystemMessage(String content) {
        YWMessageBody body = new YWMessageBody();
        body.setContent(content);
        YWMessage message = OpenIMServerStandIn.newMessage(-1, body);
        message.setIsLocal(true);
        return message;
    }

    /**
     * The reply to a cloud auto reply card (a custom message): the service type, the sender, the
     * receiver and the chosen node's parameters, as JSON content.
     */
    public static YWMessage createAutoReplyRsp(String serviceType, JSONObject node, String fromId, String toId) {
        JSONObject content = new JSONObject();
        try {
            content.put("serviceType", serviceType);
            content.put("fromId", fromId);
            content.put("toId", toId);
            content.put("data", node);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        YWMessageBody body = new YWMessageBody();
        body.setContent(content.toString());
        return OpenIMServerStandIn.newMessage(SUB_TYPE_CUSTOM, body);
    }

    /** A GIF smiley of the smiley panel: the content is the smiley's address. */
    public static YWMessage createTBGifMessage(String gifUrl) {
        YWMessageBody body = new YWMessageBody();
        body.setContent(gifUrl);
        return OpenIMServerStandIn.newMessage(SUB_TYPE_GIF, body);
    }

    /**
     * A contact's card (a custom message): the user's id, head picture, signature and shown name,
     * its app key and its kind, as JSON content; the summary is the shown name.
     */
    public static YWMessage createProfileCardMessage(String userId, String avatarPath, String signature,
                                                     String showName, String appKey, int cardType) {
        JSONObject content = new JSONObject();
        try {
            content.put("userId", userId);
            content.put("avatar", avatarPath);
            content.put("signature", signature);
            content.put("showName", showName);
            content.put("appKey", appKey);
            content.put("cardType", cardType);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        YWMessageBody body = new YWMessageBody();
        body.setContent(content.toString());
        body.setSummary(showName);
        return OpenIMServerStandIn.newMessage(SUB_TYPE_CUSTOM, body);
    }

    /**
     * The goods item the buyer looks at (sub type 56), sent when a chat opens from an item: the
     * item id and its kind as JSON content, from the sender to the receiver at the time in seconds.
     */
    public static Message createTradeFocusMessage(String itemId, String fromId, String toId, int msgType, long time) {
        JSONObject content = new JSONObject();
        try {
            content.put("itemId", itemId);
            content.put("type", msgType);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        Message message = new Message();
        message.setMsgId(WXUtil.getUUID());
        message.setSubType(56);
        message.setAuthorId(fromId);
        message.setConversationId(toId);
        message.setContent(content.toString());
        message.setTime(time);
        return message;
    }
}
