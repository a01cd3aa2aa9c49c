/*
 * Translates messages in both directions between MessageImpl and the wire models. On the way out,
 * convertMessage builds a MessageSendModel and hands the content to toContentModel; on the way in,
 * toMessage rebuilds a MessageImpl from a MessageEnvelope and hands the content to
 * toMessageContent. Content is dispatched on its integer type code, and media ids go through
 * encodeMediaId when sent and decodeMediaId when received. Many typed fields travel as string
 * entries in per-item extension maps. Both directions change objects they are given:
 * toContentModel can reassign message.extensions, and toMessageContent removes the keys it reads
 * from the received maps and keeps what is left.
 */
package com.alibaba.wukong.im;

import android.text.TextUtils;

import com.alibaba.wukong.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts messages between the in-memory MessageImpl form and the wire models (MessageSendModel,
 * MessageContent2, MessageEnvelope). toContentModel and toMessageContent mirror each other, so a
 * field or extension key changed in one must be changed in the other.
 */
public class MessageConverter {

    /**
     * Copies the six push fields one by one into a new XpnModel. Null input gives null, so callers
     * can assign the result directly.
     */
    private static XpnModel convertXpnInfo(XPNInfo xpnInfo) {
        if (xpnInfo == null) {
            return null;
        }
        XpnModel info = new XpnModel();
        info.params = xpnInfo.params;
        info.sound = xpnInfo.sound;
        info.isXpnOff = xpnInfo.isXpnOff;
        info.alertContent = xpnInfo.alertContent;
        info.templateId = xpnInfo.templateId;
        info.msgText = xpnInfo.msgText;
        return info;
    }

    /**
     * Fills the send model from the message's scalar fields, then builds the content through
     * toContentModel. Returns null for a null message. messageType and creatorType are
     * dereferenced without a check, so both must be set.
     */
    public static MessageSendModel convertMessage(MessageImpl message) {
        if (message == null) {
            return null;
        }

        MessageSendModel msg = new MessageSendModel();
        msg.localId = message.localId;
        // A message without a conversation is still converted, with a null conversationId.
        msg.conversationId = message.conversation != null ? message.conversation.conversationId() : null;
        msg.type = message.messageType.typeValue();
        msg.creatorType = message.creatorType.typeValue();
        msg.tag = message.tag;
        // Order matters here. msg.extension takes the map that message.extensions refers to at
        // this point, before toContentModel below reassigns that field when the content carries an
        // auth media id.
        msg.extension = message.extensions;
        msg.content = toContentModel(message.messageContent, message);
        // A non-empty remoteExtra is sent as icon; otherwise the current user's nickname from
        // ImContext fills it.
        if (!TextUtils.isEmpty(message.remoteExtra)) {
            msg.icon = message.remoteExtra;
        } else {
            msg.icon = ImContext.getInstance().getNickname();
        }
        // A positive priority takes precedence over xpnInfo. It is carried in templateId of an
        // otherwise empty XpnModel.
        if (message.priority > 0) {
            XpnModel extraInfo = new XpnModel();
            extraInfo.templateId = message.priority;
            msg.xpnModel = extraInfo;
        } else if (message.xpnInfo != null) {
            msg.xpnModel = convertXpnInfo(message.xpnInfo);
        }
        return msg;
    }

    /**
     * Every condition must hold for true. The conversation must exist and not be the current one,
     * the sender must not be the current user, and the creator must not be SYSTEM. The type must
     * not be SILENT, the tag must not be 100, the message must be unread by this user, and
     * recallStatus must not be 1. For example, an unread message from another user in a background
     * conversation, with tag 0 and recallStatus 0, gives true. The same message with tag 100 gives
     * false.
     */
    public static boolean needsNotification(MessageImpl message) {
        if (message == null) {
            return false;
        }
        ConversationImpl conversation = message.conversation;
        return conversation != null && !ConversationServiceImpl.isCurrentConversation(conversation.conversationId())
                && (message.senderId() != ImContext.getInstance().getOpenId())
                && message.creatorType() != Message.CreatorType.SYSTEM
                && message.messageType() != Message.MessageType.SILENT
                && message.tag() != 100
                && !message.iHaveRead()
                && message.recallStatus() != 1;
    }

    // Keys stripped from a message's extensions before they are handed out
    private static String[] authCodeKeys = {"authCode", "picAuthCode"};
    /**
     * Returns a copy of the extensions without the keys in authCodeKeys, so the message's own map
     * keeps them. Null message or null extensions gives null.
     */
    public static Map<String, String> getExtensionWithoutAuthCodes(MessageImpl message) {
        if (message == null || message.extensions == null) {
            return null;
        }
        Map<String, String> map;
        try {
            map = new HashMap<String, String>(message.extensions);
        } catch (Exception ex) {
            return message.extensions;
        }
        // Removing a key that is absent does nothing, so maps without auth codes pass through
        // unchanged apart from being copied.
        for (String key : authCodeKeys) {
            map.remove(key);
        }
        return map;
    }

    /**
     * Turns Long keys into their decimal strings for the wire, so {5L:"a"} becomes {"5":"a"}.
     * Entries with a null key are dropped. The result is a new map, so the input is not changed.
     */
    private static Map<String, String> longKeysToStrings(Map<Long, String> map) {
        if (map == null) {
            return null;
        }
        Map<String, String> ret = new HashMap<String, String>();
        for (Map.Entry<Long, String> entry : map.entrySet()) {
            Long key = entry.getKey();
            if (key != null) {
                ret.put(key.toString(), entry.getValue());
            }
        }
        return ret;
    }

    /**
     * Reverse of longKeysToStrings, used on received content attributes. Null keys are dropped,
     * and every other key goes through Utils.toLong.
     */
    private static Map<Long, String> stringKeysToLongs(Map<String, String> map) {
        if (map == null) {
            return null;
        }
        Map<Long, String> ret = new HashMap<Long, String>();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            String key = entry.getKey();
            if (key != null) {
                ret.put(Utils.toLong(key), entry.getValue());
            }
        }
        return ret;
    }

    /**
     * Null passes through as null. Any other id is given to MediaIdUtils.normalize before it goes
     * on the wire.
     */
    public static String encodeMediaId(String mediaId) {
        return mediaId == null ? null : MediaIdUtils.normalize(mediaId);
    }

    /**
     * Turns a wire media id back into the form stored in content objects.
     */
    public static String decodeMediaId(String mediaId) {
        String ret = null;
        if (mediaId != null) {
            try {
                ret = MediaIdUtils.toUrl(mediaId);
            } catch (MediaException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Parses a JSON object whose keys are decimal numbers into a Long-keyed map. Empty or null
     * input gives null, but malformed JSON gives the map built so far, which may be empty.
     */
    static Map<Long, String> parseLongKeyedJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        Map<Long, String> map = new HashMap<Long, String>();
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(json);
            Iterator<String> it = jsonObject.keys();
            while (it.hasNext()) {
                String key = it.next();
                // A key that is not a number prints its trace and is skipped. For example,
                // {"12":"a","x":"b"} yields {12L:"a"}.
                Long keyLong = null;
                try {
                    keyLong = Long.parseLong(key);
                } catch (NumberFormatException nfe) {
                    nfe.printStackTrace();
                }
                if (keyLong != null) {
                    String value = jsonObject.getString(key);
                    map.put(keyLong, value);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return map;
    }

    /**
     * Writes into the passed message as well as building the result. For image, audio and
     * VideoContent content carrying an auth media id, message.extensions is replaced by a map
     * holding the encoded id. message must be non-null whenever content is non-null, because
     * atOpenIds is read from it.
     */
    public static MessageContent2 toContentModel(MessageContent content, MessageImpl message) {
        if (content == null) {
            return null;
        }

        MessageContent2 msg = new MessageContent2();
        msg.contentType = content.type();
        // Runs before the type switch, so the at-mention map is sent for every content type. Its
        // Long keys become decimal strings, and a null atOpenIds gives null attributes.
        msg.attributes = longKeysToStrings(message.atOpenIds);

        // Each case casts content to the class tied to that type code, so a content object whose
        // type() disagrees with its class throws ClassCastException.
        switch (content.type()) {
            case 2:
                MessageContentBase.ImageContent imgContent = (MessageContentBase.ImageContent)content;
                MediaContent mc = new MediaContent();
                mc.mediaId = encodeMediaId(imgContent.url);
                mc.size = imgContent.size();
                mc.mediaType = imgContent.picType();
                // getOrientation() is written to the height field. toMessageContent reads height
                // back as the last int argument of the ImageContent constructor.
                mc.height = imgContent.getOrientation();
                mc.extension = imgContent.getExtension();
                // The encoded auth id goes out twice: as source.key on the attachment, and under
                // "authMediaId" in a map assigned to message.extensions.
                if (!TextUtils.isEmpty(imgContent.authMediaId)) {
                    TextPair source = new TextPair();
                    source.key = encodeMediaId(imgContent.authMediaId);
                    mc.source = source;
                    Map<String, String> dummy = ImUtils.copyMapOrEmpty(message.extensions);
                    dummy.put("authMediaId", source.key);
                    message.extensions = dummy;
                }
                mc.filename = imgContent.filename();
                msg.attachment = mc;
                break;
            case 3:
                MessageContentBase.AudioContent audioContent = (MessageContentBase.AudioContent) content;
                // Audio goes into the extra payload, with duration as length and the volume
                // samples as segments.
                MediaPayload segmentInfo = new MediaPayload();
                segmentInfo.mediaId = encodeMediaId(audioContent.url);
                segmentInfo.length = audioContent.duration();
                segmentInfo.segments = audioContent.volumns();
                String authMediaId = audioContent.authMediaId;
                // Same as for images: the encoded auth id goes out as cover.key and also under
                // "authMediaId" in message.extensions.
                if (!TextUtils.isEmpty(authMediaId)) {
                    TextPair cover = new TextPair();
                    cover.key = encodeMediaId(authMediaId);
                    segmentInfo.cover = cover;
                    Map<String, String> dummy = ImUtils.copyMapOrEmpty(message.extensions);
                    dummy.put("authMediaId", cover.key);
                    message.extensions = dummy;
                }
                msg.extra = segmentInfo;
                break;
            case 1:
                MessageContent.TextContent textContent = (MessageContent.TextContent) content;
                // The text goes into appKey, templateId into openId and templateData into keys.
                // Case 1 of toMessageContent reads them back in that order.
                ConversationKeys tf = new ConversationKeys();
                tf.appKey = textContent.text();
                tf.openId = textContent.templateId();
                tf.keys = textContent.templateData();
                msg.text = tf;
                break;
            case 202:
                MessageContentBase.CommonVideoContent videoContent = (MessageContentBase.CommonVideoContent)content;
                List<FileInfo> itemList = new ArrayList<FileInfo>();
                Map<String, String> extension = new HashMap<String, String>();
                if (videoContent.fileName() != null) {
                    extension.put("fileName", videoContent.fileName());
                }
                if (videoContent.fileType() != null) {
                    extension.put("fileType", videoContent.fileType());
                }
                // Numbers are stored as decimal strings in the extension map. A duration of 15
                // becomes "15", and toMessageContent turns the string back into a number with
                // Utils.toLong.
                extension.put("duration", String.valueOf(videoContent.duration()));
                extension.put("width", String.valueOf(videoContent.getWidth()));
                extension.put("height", String.valueOf(videoContent.getHeight()));
                String picUrl = encodeMediaId(videoContent.picUrl);
                if (picUrl != null) {
                    extension.put("picUrl", picUrl);
                }
                // The variants map stays empty for this type. It is set on the item after
                // buildSimpleMediaItem, which would otherwise leave variants null.
                Map<String, TextPair> pbAuth = new HashMap<String, TextPair>();
                FileInfo info = buildSimpleMediaItem(202, encodeMediaId(videoContent.url), videoContent.size(), extension);
                itemList.add(info);
                info.variants = pbAuth;
                msg.items = itemList;
                break;
            case 103:
                MessageContentBase.VideoContent videoContent2 = (MessageContentBase.VideoContent)content;
                // Same layout as type 202, plus a "bitrate" entry and auth ids in the variants
                // map.
                itemList = new ArrayList<FileInfo>();
                extension = new HashMap<String, String>();
                if (videoContent2.fileName() != null) {
                    extension.put("fileName", videoContent2.fileName());
                }
                if (videoContent2.fileType() != null) {
                    extension.put("fileType", videoContent2.fileType());
                }
                extension.put("duration", String.valueOf(videoContent2.duration()));
                extension.put("width", String.valueOf(videoContent2.getWidth()));
                extension.put("height", String.valueOf(videoContent2.getHeight()));
                extension.put("bitrate", String.valueOf(videoContent2.bitrate()));
                String picUrl2 = encodeMediaId(videoContent2.picUrl);
                if (picUrl2 != null) {
                    extension.put("picUrl", picUrl2);
                }
                Map<String, TextPair> pbAuth2 = new HashMap<String, TextPair>();
                // The auth ids go under "videoAuthMedia" and "picAuthMedia" in variants, which
                // toMessageContent looks up by those exact keys. They are also copied into
                // message.extensions.
                if (!TextUtils.isEmpty(videoContent2.authMediaId)) {
                    TextPair dummy = new TextPair();
                    dummy.key = encodeMediaId(videoContent2.authMediaId);
                    pbAuth2.put("videoAuthMedia", dummy);
                    Map<String, String> ext = ImUtils.copyMapOrEmpty(message.extensions);
                    ext.put("authMediaId", dummy.key);
                    message.extensions = ext;
                }
                // This step starts again from the current message.extensions, so the "authMediaId"
                // entry added just above is kept alongside "picAuthMediaId".
                if (!TextUtils.isEmpty(videoContent2.picAuthMediaId)) {
                    TextPair dummy = new TextPair();
                    dummy.key = encodeMediaId(videoContent2.picAuthMediaId);
                    pbAuth2.put("picAuthMedia", dummy);
                    Map<String, String> ext = ImUtils.copyMapOrEmpty(message.extensions);
                    ext.put("picAuthMediaId", dummy.key);
                    message.extensions = ext;
                }
                info = buildMediaItem(103, encodeMediaId(videoContent2.url), videoContent2.size(), extension, pbAuth2);
                itemList.add(info);
                msg.items = itemList;
                break;
            case 102:
                MessageContentBase.LinkedContent linkedContent = (MessageContentBase.LinkedContent)content;
                itemList = new ArrayList<FileInfo>();
                extension = new HashMap<String, String>();
                // The caller's extension entries go in first, so the title, text and picUrl
                // entries below overwrite any caller entries with the same keys.
                if (linkedContent.extension() != null) {
                    extension.putAll(linkedContent.extension());
                }
                if (linkedContent.title() != null) {
                    extension.put("title", linkedContent.title());
                }
                if (linkedContent.text() != null) {
                    extension.put("text", linkedContent.text());
                }
                String picUrl3 = encodeMediaId(linkedContent.picUrl);
                if (picUrl3 != null) {
                    extension.put("picUrl", picUrl3);
                }
                // Unlike the other item types, the flags come from the content's own type() rather
                // than a literal code.
                itemList.add(buildSimpleMediaItem(linkedContent.type(), encodeMediaId(linkedContent.url), linkedContent.size(), extension));
                msg.items = itemList;
                break;
            case 104:
                MessageContentBase.LocationContent locationContent = (MessageContentBase.LocationContent)content;
                itemList = new ArrayList<FileInfo>();
                extension = new HashMap<String, String>();
                if (locationContent.locationName() != null) {
                    extension.put("locationName", locationContent.locationName());
                }
                extension.put("latitude", String.valueOf(locationContent.latitude()));
                extension.put("longitude", String.valueOf(locationContent.longitude()));
                itemList.add(buildSimpleMediaItem(104, encodeMediaId(locationContent.url), locationContent.size(), extension));
                msg.items = itemList;
                break;
            case 4:
                MessageContentBase.FileContent fileContent = (MessageContentBase.FileContent)content;
                // The file name goes into mimeType and the file type into url. Case 4 of
                // toMessageContent passes them back in that order.
                MediaInfo resource = new MediaInfo();
                resource.mediaId = encodeMediaId(fileContent.url);
                resource.size = fileContent.size();
                resource.mimeType = fileContent.fileName();
                resource.url = fileContent.fileType();
                msg.media = resource;
                break;
            default:
                // Type codes without their own case land here. CustomContent becomes one item
                // whose flags hold customType(). Any other class produces no items.
                if (content instanceof MessageContentBase.CustomContent) {
                    MessageContentBase.CustomContent customContent = (MessageContentBase.CustomContent)content;
                    List<FileInfo> list = new ArrayList<FileInfo>();
                    FileInfo fi = buildMediaItem(customContent.customType(), encodeMediaId(customContent.url), customContent.size(), customContent.extension(), null);
                    list.add(fi);
                    msg.items = list;
                } else if (content instanceof MessageContent.MultiMessageContent) {
                    MessageContent.MultiMessageContent multiContent = (MessageContent.MultiMessageContent)content;
                    List<MessageContent> contents = multiContent.contents();
                    if (contents != null && !contents.isEmpty()) {
                        List<FileInfo> list = new ArrayList<FileInfo>();
                        for (MessageContent element : contents) {
                            if (element instanceof MessageContentBase.CustomContent) {
                                MessageContentBase.CustomContent customContent = (MessageContentBase.CustomContent)element;
                                FileInfo fi = buildMediaItem(customContent.customType(), encodeMediaId(customContent.url), customContent.size(), customContent.extension(), null);
                                list.add(fi);
                            }
                        }
                        msg.items = list;
                    }
                }
                break;
        }
        return msg;
    }

    /**
     * Sets one field on a non-null message and ignores null.
     */
    public static void setViewStatus(MessageImpl message, int viewStatus) {
        if (message != null) {
            message.viewStatus = viewStatus;
        }
    }

    /**
     * Convenience form of buildMediaItem with null variants.
     */
    private static FileInfo buildSimpleMediaItem(int type, String url, long size, Map<String, String> extension) {
        return buildMediaItem(type, url, size, extension, null);
    }

    /**
     * The size is stored in timestamp and the type in flags. toMessageContent reads both back from
     * those fields.
     */
    private static FileInfo buildMediaItem(int type, String url, long size, Map<String, String> extension, Map<String, TextPair> pbAuth) {
        FileInfo info = new FileInfo();
        info.flags = type;
        info.url = url;
        info.timestamp = size;
        info.extension = extension;
        info.variants = pbAuth;
        return info;
    }


    /**
     * The subject id goes into linkId, the org name into summary and the title into link.
     */
    public static ShareMessage buildPushPayload(String subject, long subjectId, String orgName, String title, int clientCardId, XPNInfo xpnInfo) {
        ShareMessage message = new ShareMessage();
        message.subject = subject;
        message.linkId = subjectId;
        message.summary = orgName;
        message.link = title;
        // A positive clientCardId wins over xpnInfo and is carried alone in templateId. With
        // neither one, preview is left unset.
        if (clientCardId > 0) {
            XpnModel preview = new XpnModel();
            preview.templateId = clientCardId;
            message.preview = preview;
        } else if (xpnInfo != null) {
            message.preview = convertXpnInfo(xpnInfo);
        }

        return message;
    }

    /**
     * Returns null when the envelope or its header is null. Otherwise the message is built from
     * the header and marked SENT.
     */
    public static MessageImpl toMessage(MessageEnvelope envelope, long userId, ConversationImpl conversation) {
        MessageImpl message = null;
        if (envelope != null) {
            MessageInfo info = envelope.header;
            if (info != null) {
                message = MessageImpl.create();
                message.conversation = conversation;
                // Wire fields map by position rather than name: status feeds creatorType, flags
                // feeds recallStatus, sequence feeds tag, and serverTime feeds privateTagValue.
                message.messageId = Utils.longValue(info.messageId);
                message.messageType = Message.MessageType.fromValue(Utils.intValue(info.type));
                message.creatorType = Message.CreatorType.fromValue(Utils.intValue(info.status));
                message.status = Message.MessageStatus.SENT;
                message.recallStatus = Utils.intValue(info.flags);
                // createdAt and sortTime start equal to the server timestamp.
                message.createdAt = message.sortTime = Utils.longValue(info.timestamp);
                OpenIdVersion per = info.sender;
                if (per != null) {
                    message.senderId = Utils.longValue(per.openId);
                }
                message.messageContent = toMessageContent(info.content);
                Priority sender = envelope.sender;
                if (sender != null) {
                    int senderLevel = Utils.intValue(sender.level);
                    // Set only when sender information is present. The message is read if this
                    // user sent it, or if the level equals the READ status value.
                    message.haveRead = (userId == message.senderId) || (senderLevel == Message.ReadStatus.READ.typeValue());
                }
                IntRange receiver = envelope.receiver;
                if (receiver != null) {
                    // Receiver counts are kept only for this user's own messages: min becomes
                    // unReadCount and max becomes receiverCount.
                    if (userId == message.senderId) {
                        message.unReadCount = Utils.intValue(receiver.min);
                        message.receiverCount = Utils.intValue(receiver.max);
                        message.sentAt = message.createdAt;
                    }
                }
                message.tag = Utils.longValue(info.sequence);
                message.extensions = info.extension;
                message.privateTagValue = Utils.longValue(info.serverTime);
                message.privateExtensions = info.properties;
                MessageContent2 content = info.content;
                if (content != null) {
                    // The at-mention attributes come back as Long keys. Without content, atOpenIds
                    // keeps the value MessageImpl.create() gave it.
                    message.atOpenIds = stringKeysToLongs(content.attributes);
                }
                if (userId == message.senderId) {
                    message.sentAt = message.createdAt;
                }
            }
        }
        return message;
    }

    /**
     * Missing content gives a MessageContentBase of type -1, not null. Several cases below return
     * null instead when a required part is absent, so callers can get either.
     */
    private static MessageContent toMessageContent(MessageContent2 content) {
        if (content == null) {
            return new MessageContentBase(-1);
        }

        MessageContent mc = null;
        int type = Utils.intValue(content.contentType);
        switch (type) {
            case 2:
                MediaContent mediaContent = content.attachment;
                // An image without its attachment returns null at once, skipping the auth lookup
                // below.
                if (mediaContent == null) {
                    return null;
                }
                String mediaId = decodeMediaId(mediaContent.mediaId);
                mc = new MessageContentBase.ImageContent(mediaId,
                        Utils.longValue(mediaContent.size),
                        mediaContent.filename,
                        Utils.intValue(mediaContent.mediaType),
                        Utils.intValue(mediaContent.width),
                        mediaContent.data,
                        Utils.intValue(mediaContent.height),
                        mediaContent.extension);
                TextPair source = mediaContent.source;
                // The auth id is decoded and the pair's value becomes authExt. Without a source,
                // both keep their constructor defaults.
                if (source != null) {
                    ((MessageContentBase.ImageContent) mc).authMediaId = decodeMediaId(source.key);
                    ((MessageContentBase.ImageContent) mc).authExt = source.value;
                }
                break;
            case 3:
                MediaPayload audioPayload = content.extra;
                if (audioPayload != null) {
                    String mediaId1 = decodeMediaId(audioPayload.mediaId);
                    // Unlike the image case, a missing payload is not an early return: the switch
                    // ends with mc still null.
                    mc = new MessageContentBase.AudioContent(mediaId1, Utils.longValue(audioPayload.length), audioPayload.segments, audioPayload.key, audioPayload.iv);
                    ((MessageContentBase.AudioContent) mc).extension = audioPayload.extension;

                    TextPair cover = audioPayload.cover;
                    if (cover != null) {
                        ((MessageContentBase.AudioContent) mc).authMediaId = decodeMediaId(cover.key);
                        ((MessageContentBase.AudioContent) mc).authExt = cover.value;
                    }
                }
                break;
            case 1:
                ConversationKeys pt = content.text;
                if (pt != null) {
                    // Arguments go back in the order toContentModel stored them: appKey, openId,
                    // keys.
                    mc = new MessageContentBase.TextContent(pt.appKey, pt.openId, pt.keys);
                }
                break;
            case 202:
                List<FileInfo> list = content.items;
                // Only the first item is read, and a null or empty list returns null.
                if (list == null || list.isEmpty()) {
                    return null;
                }
                FileInfo fi = list.get(0);
                if (fi == null) {
                    return null;
                }
                String video = decodeMediaId(fi.url);
                // fi.timestamp, which toContentModel fills from size(), becomes the second
                // constructor argument. The duration parameter comes from the extension map
                // instead.
                long duration = Utils.longValue(fi.timestamp);
                Map<String, String> extension = fi.extension;
                // Each remove both reads a key and takes it out of the received map, so only
                // unrecognised keys are left. For example,
                // {"fileName":"a.mp4","width":"640","k":"v"} leaves {"k":"v"}.
                String fileName = extension == null ? null : extension.remove("fileName");
                String fileType = extension == null ? null : extension.remove("fileType");
                long videoDuration = extension == null ? 0 : Utils.toLong(extension.remove("duration"));
                int width = extension == null ? 0 : Utils.toInt(extension.remove("width"));
                int height = extension == null ? 0 : Utils.toInt(extension.remove("height"));
                final String picUrl = decodeMediaId(extension == null ? null : extension.remove("picUrl"));
                MessageContentBase.CommonVideoContent commonVideoContent = new MessageContentBase.CommonVideoContent(video, duration, fileName, fileType, videoDuration, width, height, picUrl);

                // The extension field holds the leftover map itself, which is the wire model's own
                // map after the removals.
                commonVideoContent.extension = extension;
                // Looks up the same two keys that toContentModel writes for type 103. The value of
                // each pair becomes authExt or authPicUrl.
                Map<String, TextPair> authMap = fi.variants;
                if (authMap != null) {
                    TextPair videoAuth = authMap.get("videoAuthMedia");
                    if (videoAuth != null) {
                        commonVideoContent.authMediaId = decodeMediaId(videoAuth.key);
                        commonVideoContent.authExt = videoAuth.value;
                    }
                    TextPair picAuth = authMap.get("picAuthMedia");
                    if (picAuth != null) {
                        commonVideoContent.picAuthMediaId = decodeMediaId(picAuth.key);
                        commonVideoContent.authPicUrl = picAuth.value;
                    }
                }
                mc = commonVideoContent;
                break;
            case 103:
                List<FileInfo> videoInfos = content.items;
                if (videoInfos == null || videoInfos.isEmpty()) {
                    return null;
                }
                FileInfo videoInfo = videoInfos.get(0);
                if (videoInfo == null) {
                    return null;
                }
                // Same parsing as type 202, with an extra "bitrate" entry. Here the item timestamp
                // is passed as size.
                String url = decodeMediaId(videoInfo.url);
                long size = Utils.longValue(videoInfo.timestamp);
                Map<String, String> map = videoInfo.extension;
                String fileN = map == null ? null : map.remove("fileName");
                String fileT = map == null ? null : map.remove("fileType");
                long dura = map == null ? 0 : Utils.toLong(map.remove("duration"));
                int w = map == null ? 0 : Utils.toInt(map.remove("width"));
                int h = map == null ? 0 : Utils.toInt(map.remove("height"));
                long bitrate = map == null ? 0 : Utils.toLong(map.remove("bitrate"));
                final String picUrl1 = decodeMediaId(map == null ? null : map.remove("picUrl"));
                MessageContentBase.VideoContent videoContent = new MessageContentBase.VideoContent(url, size, fileN, fileT, dura, w, h, bitrate, picUrl1);
                // Again the wire map minus the removed keys, shared rather than copied.
                videoContent.extension = map;

                Map<String, TextPair> pbAuthMap = videoInfo.variants;
                if (pbAuthMap != null) {
                    TextPair pbAuth = pbAuthMap.get("videoAuthMedia");
                    if (pbAuth != null) {
                        videoContent.authMediaId = decodeMediaId(pbAuth.key);
                        videoContent.authExt = pbAuth.value;
                    }
                    pbAuth = pbAuthMap.get("picAuthMedia");
                    if (pbAuth != null) {
                        videoContent.picAuthMediaId = decodeMediaId(pbAuth.key);
                        videoContent.authPicUrl = pbAuth.value;
                    }
                }
                mc = videoContent;
                break;
            case 104:
                List<FileInfo> locationInfos = content.items;
                if (locationInfos == null || locationInfos.isEmpty()) {
                    return null;
                }
                FileInfo locationInfo = locationInfos.get(0);
                if (locationInfo == null) {
                    return null;
                }
                String urlLocation = decodeMediaId(locationInfo.url);
                map = locationInfo.extension;
                // A null map gives 0.0 for both coordinates and a null name, and the location is
                // still created.
                double latitude = map == null ? 0.0 : Utils.toDouble(map.remove("latitude"));
                double longitude = map == null ? 0.0 : Utils.toDouble(map.remove("longitude"));
                String locationName = map == null ? null : map.remove("locationName");
                MessageContentBase.LocationContent locationContent = new MessageContentBase.LocationContent(urlLocation, latitude, longitude, locationName);
                locationContent.extension = map;
                mc = locationContent;
                break;
            case 4:
                // A missing media part leaves mc null. Otherwise mimeType and url return as the
                // third and fourth constructor arguments.
                MediaInfo resource = content.media;
                if (resource != null) {
                    String uri = decodeMediaId(resource.mediaId);
                    mc = new MessageContentBase.FileContent(uri, Utils.longValue(resource.size), resource.mimeType, resource.url);
                }
                break;
            case 5:
                // Image and audio carried together in one message
                MessageContentBase.MultiContent imageAudio = new MessageContentBase.MultiContent(5);
                // Either part may be missing, so the result can hold one, two or no parts. The
                // audio part gets no auth data or key material.
                MediaContent imagePart = content.attachment;
                if (imagePart != null) {
                    String imageUrl = decodeMediaId(imagePart.mediaId);
                    imageAudio.add(new MessageContentBase.ImageContent(imageUrl, Utils.longValue(imagePart.size), imagePart.filename,
                            Utils.intValue(imagePart.mediaType), Utils.intValue(imagePart.width), imagePart.data,
                            Utils.intValue(imagePart.height), imagePart.extension));
                }
                MediaPayload audioPart = content.extra;
                if (audioPart != null) {
                    String audioUrl = decodeMediaId(audioPart.mediaId);
                    imageAudio.add(new MessageContentBase.AudioContent(audioUrl, Utils.longValue(audioPart.length), audioPart.segments));
                }
                mc = imageAudio;
                break;
            case 102:
                List<FileInfo> linkInfos = content.items;
                if (linkInfos == null || linkInfos.isEmpty()) {
                    return null;
                }
                FileInfo linkInfo = linkInfos.get(0);
                if (linkInfo == null) {
                    return null;
                }
                String urlLink = decodeMediaId(linkInfo.url);
                map = linkInfo.extension;
                // Title, text and picUrl are taken out, and the remaining map is handed to
                // LinkedContent as its extension.
                String title = map == null ? null : map.remove("title");
                String text = map == null ? null : map.remove("text");
                final String picUrl2 = decodeMediaId(map == null ? null : map.remove("picUrl"));
                mc = new MessageContentBase.LinkedContent(urlLink, title, text, picUrl2, map);
                break;
            default:
                list = content.items;
                // A null item list gives a type -1 placeholder, while an empty list falls through
                // to an empty MultiContent.
                if (list == null) {
                    return new MessageContentBase(-1);
                }
                // A single item becomes CustomContent carrying the outer type, with the item's
                // flags as its custom type.
                if (list.size() == 1) {
                    FileInfo fi1 = list.get(0);
                    if (fi1 == null) {
                        return null;
                    }
                    mc = new MessageContentBase.CustomContent(type, Utils.intValue(fi1.flags), fi1.url, Utils.longValue(fi1.timestamp), fi1.extension, fi1.variants);
                } else {
                    // Two or more items, or none, become a MultiContent. Null items are skipped.
                    mc = new MessageContentBase.MultiContent(type);
                    MessageContentBase.MultiContent multi = (MessageContentBase.MultiContent) mc;
                    for (FileInfo algo : list) {
                        if (algo == null) {
                            continue;
                        }
                        final int	mcType = Utils.intValue(algo.flags);
                        MessageContentBase.MediaBaseContent mediaBaseContent = null;
                        // Items flagged 102 are rebuilt as LinkedContent with the same key
                        // removals as case 102. All others become CustomContent with the outer
                        // type.
                        if(mcType == 102) {
                            String urlLink1 = decodeMediaId(algo.url);
                            Map<String, String> extension1 = algo.extension;
                            title = extension1 == null ? null : extension1.remove("title");
                            text = extension1 == null ? null : extension1.remove("text");
                            String padLinkUrl = decodeMediaId(extension1 == null ? null : extension1.remove("picUrl"));
                            mediaBaseContent = new MessageContentBase.LinkedContent(urlLink1, title, text, padLinkUrl, extension1);
                        } else {
                            mediaBaseContent = new MessageContentBase.CustomContent(type, mcType, algo.url, Utils.longValue(algo.timestamp), algo.extension, algo.variants);
                        }
                        multi.add(mediaBaseContent);
                    }
                }
                break;
        }
        return mc;
    }

    /**
     * Copies the fields one by one from source to target, and does nothing if either is null. The
     * content is duplicated with cloneContent, and extensions and localExtras go through
     * ImUtils.copyMap.
     */
    public static void copyMessage(MessageImpl source, MessageImpl target, boolean copyTimestamp) {
        if (source == null || target == null) {
            return;
        }

        target.conversation = source.conversation;
        target.localId = source.localId;
        target.messageId = source.messageId;
        target.senderId = source.senderId;
        target.messageType = source.messageType;
        target.creatorType = source.creatorType;
        target.createdAt = source.createdAt;
        target.sortTime = source.sortTime;
        target.status = source.status;
        target.unReadCount = source.unReadCount;
        target.receiverCount = source.receiverCount;
        MessageContent oldContent = source.messageContent;
        MessageContent newContent = oldContent == null ? null : oldContent.cloneContent();
        target.messageContent = newContent;
        // privateTagValue and privateExtensions are copied only when copyTimestamp is true;
        // otherwise the target keeps its own values.
        if (copyTimestamp) {
            target.privateTagValue = source.privateTagValue;
            target.privateExtensions = ImUtils.copyMap(source.privateExtensions);
        }
        target.tag = source.tag;
        target.extensions = ImUtils.copyMap(source.extensions);
        target.haveRead = source.haveRead;
        // Assigned, not copied, so both messages refer to the same at-mention map.
        target.atOpenIds = source.atOpenIds;
        target.localExtras = ImUtils.copyMap(source.localExtras);
        target.priority = source.priority;
        target.flags = source.flags;
        target.recallStatus = source.recallStatus;
        target.sentAt = source.sentAt;
        target.viewStatus = source.viewStatus;
    }

    /**
     * Sets one field on a non-null message and ignores null.
     */
    public static void setConversation(MessageImpl message, ConversationImpl conversation) {
        if (message != null) {
            message.conversation = conversation;
        }
    }

    /**
     * Sets the creator type on a non-null message and ignores null.
     */
    public static void setCreatorType(MessageImpl message, Message.CreatorType type) {
        if (message != null) {
            message.creatorType = type;
        }
    }

    /**
     * Sets the read flag directly, without the sender check that toMessage uses.
     */
    public static void setRead(MessageImpl message, boolean isRead) {
        if (message != null) {
            message.haveRead = isRead;
        }
    }
}
