/*
 * Builds outgoing messages for the local user through one shared instance. Most build methods
 * reject a missing required value, turn their arguments into a MessageContentBase content object,
 * often through the private new helpers, and pass it to buildMessage. buildMessage stamps a fresh
 * MessageImpl with id, sender and time. The setAttribute, setAttributeExtension and
 * appendAttributes methods change an existing message in place and return it. buildAudioMessage in
 * stream mode also attaches a MessageStreamUploader, which completes the audio content later.
 */
package com.alibaba.wukong.im;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageBuilderImpl implements MessageBuilder {

    /**
     * Returns the instance created once by BuilderHolder, which the JVM initializes lazily and
     * thread-safely on first access.
     */
    public static MessageBuilder getInstance() {
        return BuilderHolder.instance;
    }

    private MessageBuilderImpl() {
    }

    static class BuilderHolder {
        public static MessageBuilderImpl instance = new MessageBuilderImpl();
    }

    @Override
    public Message setAttribute(Message msg, Message.CreatorType msgType) {
        // A null message yields null, and a null type leaves the message unchanged. Any Message
        // that is not a MessageImpl throws ClassCastException at the cast.
        if (null == msg) {
            return null;
        }
        if (null == msgType) {
            return msg;
        }
        MessageImpl msgX = (MessageImpl) msg;
        msgX.creatorType = msgType;
        return msgX;
    }

    @Override
    public Message setAttribute(Message msg, Map<String, String> localExtras) {
        if (null == msg) {
            return null;
        }
        if (null == localExtras) {
            return msg;
        }
        MessageImpl msgX = (MessageImpl) msg;
        // Stores a copy, so later changes to the caller's map do not reach the message; earlier
        // local extras are replaced, not merged.
        msgX.localExtras = new HashMap<>(localExtras);
        return msgX;
    }

    @Override
    public Message appendAttributes(Message msg, XPNInfo xpnInfo) {
        // Checks the info before the message: both nulls still return null, and non-null info
        // replaces any earlier info.
        if (null == xpnInfo) {
            return msg;
        }
        if (null == msg) {
            return null;
        }
        MessageImpl msgX = (MessageImpl) msg;
        msgX.xpnInfo = xpnInfo;
        return msgX;
    }

    @Override
    public Message setAttributeExtension(Message msg, Map<String, String> extension) {
        if (null == msg) {
            return null;
        }
        if (null == extension) {
            return msg;
        }
        MessageImpl msgX = (MessageImpl) msg;
        msgX.extensions = new HashMap<>(extension);
        return msgX;
    }

    @Override
    public Message buildTextMessage(String text) {
        return buildTextMessage(text, null);
    }

    @Override
    public Message buildImageMessage(String picUrl, String imgKey) {
        // Delegates with width and height 0 and no thumb, so the image key falls back to the URL's
        // file name when imgKey is empty.
        return buildImageMessage(picUrl, imgKey, 0, null, 0);
    }

    @Override
    public Message buildGeoMessage(String picUrl, double longitude, double latitude, String address) {
        // Only the picture URL is required; coordinates and address pass through unchecked.
        if (TextUtils.isEmpty(picUrl)) {
            throw new RuntimeException("Picture url must not be empty for GeoMessage");
        }
        return wrapContent(new MessageContentBase.LocationContent(picUrl, longitude, latitude, address));
    }

    @Override
    public Message buildAudioMessage(String mediaId) {
        return buildAudioMessage(mediaId, 0, null);
    }

    @Override
    public Message buildAudioMessage(String mediaId, long duration, List<Integer> volumns) {
        return wrapContent(newAudioContent(mediaId, duration, volumns));
    }

    @Override
    public Message buildAudioMessage(String mediaId, boolean streamMode) {
        // Stream mode builds the audio with zero duration and no volume list;
        // MessageStreamUploader.finish fills them in once recording ends.
        return buildMessage(newAudioContent(mediaId, 0, null), null, streamMode);
    }

    @Override
    public Message buildImageMessage(String picUrl, String imageKey, long width, String thumb, int height) {
        return wrapContent(newImageContent(picUrl, imageKey, width, thumb, height, null));
    }

    @Override
    public Message buildLinkedMessage(String title, String description, String cover, String link, Map<String, String> extension) {
        return buildMessage(newLinkedContent(title, description, cover, link, extension), null, false);
    }

    @Override
    public Message buildVideoMessage(String videoId, long width, String thumb, long height, int thumbkHeight, int thumbWidth, String videoName, long videoLength, String sex) {
        if (TextUtils.isEmpty(videoId)) {
            throw new RuntimeException("Video url must not be empty for VideoMessage");
        }
        return wrapContent(new MessageContentBase.VideoContent(videoId, width, thumb, videoName, height, thumbkHeight, thumbWidth, videoLength, sex));
    }

    @Override
    public Message buildCustomMessage(int contentType, int customType, String data, long mediaSize, Map<String, String> extension) {
        // Both type codes must be at least 2000: for example 2000 and 2500 pass, while 1999 for
        // either throws.
        if (contentType < 2000 || customType < 2000) {
            throw new RuntimeException("ContentType and customType must greater than 2000");
        }
        return wrapContent(new MessageContentBase.CustomContent(contentType, customType, data, mediaSize, extension));
    }

    @Override
    public Message buildTextMessage(String text, Map<Long, String> atOpenIds) {
        // Rejects null or empty text; the at map is stored on the message as given and may be
        // null.
        if (TextUtils.isEmpty(text)) {
            throw new RuntimeException("Text must not be empty for TextMessage");
        }
        return buildMessage(newTextContent(text, null, null), atOpenIds, false);
    }

    @Override
    public Message buildTextMessage(String text, String tag, List<String> urlList) {
        // This variant does no emptiness check and attaches no at map.
        return buildMessage(newTextContent(text, tag, urlList), null, false);
    }

    /**
     * New Content
     */
    private MessageContent.TextContent newTextContent(String text, String tag, List<String> urlList) {
        return new MessageContentBase.TextContent(text, tag, urlList);
    }

    private MessageContent.ImageContent newImageContent(String url, String imageKey, long width, String thumb,
                                                       int height, Map<String, String> extention) {
        if (TextUtils.isEmpty(url)) {
            throw new RuntimeException("Pic url must not be empty for ImageMessage");
        }
        // When no key is given, it is derived from the already-checked URL with
        // ImUtils.getFileName.
        if (TextUtils.isEmpty(imageKey)) {
            imageKey = ImUtils.getFileName(url);
        }
        return new MessageContentBase.ImageContent(url, width, imageKey, thumb, height, extention);
    }

    private MessageContent.AudioContent newAudioContent(String audioId, long durarion, List<Integer> volumns) {
        if (TextUtils.isEmpty(audioId)) {
            throw new RuntimeException("Audio url must not be empty for AudioMessage");
        }
        return new MessageContentBase.AudioContent(audioId, durarion, volumns);
    }

    private MessageContent.LinkedContent newLinkedContent(String title, String desc, String cover, String link,
                                                         Map<String, String> extention) {
        return new MessageContentBase.LinkedContent(title, desc, cover, link, extention);
    }

    private Message wrapContent(MessageContent content) {
        return buildMessage(content, null, false);
    }

    private Message buildMessage(MessageContent content, Map<Long, String> atOpenIds, boolean streamMode) {
        // Null content yields null, though every caller here passes newly built content.
        if (null == content) {
            return null;
        }

        MessageImpl msg = MessageImpl.create();
        msg.messageContent = content;
        msg.messageType = Message.MessageType.COMMON;
        msg.creatorType = Message.CreatorType.SELF;
        // One generated id feeds both identifiers: messageId stores it negated, so 42 becomes -42,
        // while localId keeps its string form.
        long id = IMUtil.generateId();
        msg.messageId = -id;
        msg.localId = IMUtil.idToString(id);
        msg.senderId = ImContext.getInstance().getOpenId();
        // sortTime and createdAt share one clock reading, so a new message sorts by its creation
        // time, and haveRead starts true.
        msg.sortTime = msg.createdAt = IMUtil.currentTime();
        msg.haveRead = true;

        msg.atOpenIds = atOpenIds;

        // Only stream mode attaches an uploader; it holds this message so finish can update its
        // audio content and persist it.
        if (streamMode) {
            msg.audioStream = new MessageStreamUploader(msg);
        }

        return msg;
    }
}
