/*
 * Converts objects from the com.alibaba.wukong.im SDK (messages, conversations, members and users)
 * into the app's RB and IM beans through static methods that keep no state. transformMessage and
 * transformForwardMessage first derive a numeric sub type with transformSubType, then use that sub
 * type to choose both the body built by buildMessageBody and the string returned by
 * getMessageContent. Send state, conversation type and status, tribe role and image mime type are
 * turned from SDK values into integer or string codes by switch tables. Mention state lives in the
 * conversation's local extra "at_uid": resetAtMsgLocalExtraByNewMsg writes it, getAtMsgType reads
 * it and clearAtMsgLocatExtra empties it.
 */
package com.alibaba.android.rainbow_infrastructure.im.convert;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alibaba.android.rainbow_infrastructure.im.bean.IMContact;
import com.alibaba.android.rainbow_infrastructure.im.bean.IMPaaSBizCustomBean;
import com.alibaba.android.rainbow_infrastructure.im.bean.IMTribe;
import com.alibaba.android.rainbow_infrastructure.im.bean.IMTribeMember;
import com.alibaba.android.rainbow_infrastructure.im.bean.RBAudioMsgBody;
import com.alibaba.android.rainbow_infrastructure.im.bean.RBImgMsgBody;
import com.alibaba.android.rainbow_infrastructure.im.bean.RBMessage;
import com.alibaba.android.rainbow_infrastructure.im.bean.RBMessageBody;
import com.alibaba.android.rainbow_infrastructure.im.bean.RBVideoMsgBody;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.wukong.im.Conversation;
import com.alibaba.wukong.im.Member;
import com.alibaba.wukong.im.Message;
import com.alibaba.wukong.im.MessageContent;
import com.alibaba.wukong.im.User;

import java.util.HashMap;
import java.util.Map;

public class RBMessageConverter {

    private static final String TAG = "IMPaaSConvert";

    /**
     * Recall status is checked before content, so a recalled message yields 6 even when its
     * content is null; otherwise null content or an unlisted content type yields 12.
     */
    public static int transformSubType(Message message) {
        //撤回
        if (message.recallStatus() == 1) {
            return 6;
        }

        MessageContent messageContent = message.messageContent();
        if (messageContent == null) {
            return 12;
        }

        switch (messageContent.type()) {
            case 1:
                return 0;

            case 2:

                // Content type 2 is assumed to be an ImageContent. GIF is detected in three ways
                // and any one is enough: a message extension msgType of "gif", image type 4, or a
                // file extension of "gif". For example, an image of another type whose msgType
                // extension is "gif" still returns 4.
                MessageContent.ImageContent imageContent = (MessageContent.ImageContent) messageContent;

                //兼容GIF识别逻辑
                if("gif".equals(message.extension("msgType")) || imageContent.type() == 4 || "gif".equals(imageContent.fileExtension())) {
                    return 4;
                } else {
                    return 1;
                }

            case 3:
                return 2;

            case 4:
                return 9;

            case 102:
                return 10;

            case 103:
                return 3;

            case 104:
                return 11;

            // These content types pass through unchanged as their own sub type, so 4501 returns
            // 4501 and callers can see values outside the 0 to 12 range.
            case 1201:
            case 4501:
            case 4502:
            case 4511:
            case 4512:
            case 4513:
            case 4514:
            case 4515:
            case 4516:
            case 4517:
            case 4518:
                return messageContent.type();

            default:
                return 12;
        }
    }



    /**
     * Conversation type 1 stays 1, type 2 becomes 14, and null or any other type gives 0.
     */
    public static int getConversationType(@NonNull Conversation conversation) {
        if(conversation == null) {
            return 0;
        }

        switch (conversation.type()) {
            case 1:
                return 1;

            case 2:
                return 14;

            default:
                return 0;
        }
    }

    /**
     * The target comes straight from targetId rather than from the message's conversation. Unlike
     * transformMessage, this sets only the author uid, not name or avatar, and leaves the sender,
     * recall and conversation fields unset.
     */
    public static RBMessage transformForwardMessage(Message message, boolean isTribe, long targetId, int sendState) {

        RBMessage rb = new RBMessage(message);
        rb.setRawMsg(message);
        rb.setAuthorUserId(message.extension("extinfo_uid"));
        rb.setSubType(RBMessageConverter.transformSubType(message));


        MessageContent messageContent = message.messageContent();

        // Body and content stay unset when the message has no content; the sub type is already
        // stored and is read back here to pick both.
        if (messageContent != null) {
            rb.setMessageBody(buildMessageBody(messageContent, rb.getSubType()));
            rb.setContent(getMessageContent(messageContent, rb.getSubType()));
        }

        // A tribe target is stored as a numeric tribe id, and a single chat target as its decimal
        // string.
        if(isTribe) {
            rb.setTribeId(targetId);
        } else {
            rb.setTargetId(Long.toString(targetId));
        }

        rb.setHasSend(sendState);
        rb.setAtFlag(message.isAtMe() ? 1 : 0);

        rb.setMsgId(message.messageId());
        rb.setLocalId(message.localId());
        // Read status is coded 4 for read and 3 for unread.
        rb.setMsgReadStatus(message.isRead() ? 4 : 3);
        rb.setTime(message.createdAt());
        rb.setTribe(isTribe);
        rb.setReallyUnRead(!message.isRead());
        rb.setUnRead(!message.isRead());

        return rb;
    }

    /**
     * Fills the author from message extensions, then time and unread flags, sub type, body and
     * content, then the tribe or peer target from the message's conversation, and finally send and
     * mention state.
     */
    public static RBMessage transformMessage(Message message, boolean isTribe, int sendState) {

        RBMessage rb = new RBMessage(message);
        rb.setRawMsg(message);

        //解析用户名称和头像
        fillUserInfoToRBMessage(rb, message);

        rb.setTime(message.createdAt());
        rb.setReallyUnRead(!message.isRead());
        rb.setRecall(message.recallStatus() == 1);
        rb.setUnRead(!message.isRead());
        rb.setSenderId(message.senderId());
        rb.setSubType(RBMessageConverter.transformSubType(message));

        MessageContent messageContent = message.messageContent();
        if (messageContent != null) {
            rb.setMessageBody(buildMessageBody(messageContent, rb.getSubType()));
            rb.setContent(getMessageContent(messageContent, rb.getSubType()));
        }

        Conversation conversation = message.conversation();

        if(conversation != null) {
            // Parsing the conversation id as a tribe id can throw NumberFormatException; it is
            // caught and printed, and the conversation id and object are still stored below.
            try {
                if(isTribe) {
                    rb.setTribeId(Long.parseLong(conversation.conversationId()));
                } else {
                    rb.setTargetId(Long.toString(conversation.getPeerId()));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            rb.setConversationId(conversation.conversationId());
            rb.setConversation(conversation);
        }

        rb.setHasSend(sendState);
        rb.setAtFlag(message.isAtMe() ? 1 : 0);

        rb.setMsgId(message.messageId());
        rb.setLocalId(message.localId());
        rb.setMsgReadStatus(message.isRead() ? 4 : 3);
        rb.setTribe(isTribe);


        return rb;

    }

    /**
     * The message counts as a tribe message only when its conversation exists and has type 2; send
     * state is always passed as 0.
     */
    public static RBMessage transformMessage(Message message) {
        return transformMessage(message, message.conversation() != null && message.conversation().type() == 2, 0);
    }

    /**
     * Returns the numeric value of the conversation's status, or 0 when either the conversation or
     * its status is null.
     */
    public static int getConversationStatus(Conversation conversation) {
        if(conversation == null || conversation.status() == null) {
            return 0;
        } else {
            return conversation.status().value;
        }
    }

    /**
     * SENDING maps to 1, DELETED to 3, OFFLINE to 5 and UNKNOWN to 7; null or any other status
     * gives 2. OFFLINE and UNKNOWN are also logged with the message's local and server ids when a
     * message is given.
     */
    public static int transformSendState(Message.MessageStatus status, Message message) {
        if(status == null) {
            return 2; //由于和Message的状态没有可以直接对应的值
        } else {
            switch (status) {
                case OFFLINE://离线

                    if(message!= null) {
                        LogUtils.LOG_IM_E(TAG, "Message state OFFLINE, localId " + message.localId() + ", id " + message.messageId());
                    }

                    return 5;

                case SENDING://发送中

                    return 1;


                case DELETED://消息被删除

                    return 3;


                case UNKNOWN://未知

                    if(message!= null) {
                        LogUtils.LOG_IM_E(TAG, "Message state UNKNOWN, localId " + message.localId() + ", id " + message.messageId());
                    }


                    return 7;


                default : return 2;

            }

        }
    }

    /**
     * A message whose isForwardMsg extension is exactly "1" keeps whatever author fields it
     * already had; any other value, including a missing one, copies uid, name and avatar from the
     * extinfo_ extensions.
     */
    public static void fillUserInfoToRBMessage(@NonNull RBMessage rb, @NonNull Message message) {

        //转发消息不填充作者信息
        if (!"1".equals(message.extension("isForwardMsg"))) {
            rb.setAuthorUserId(message.extension("extinfo_uid"));
            rb.setAuthorUserName(message.extension("extinfo_username"));
            rb.setAuthorAvater(message.extension("extinfo_avatar"));
        }
    }

    /**
     * 要区分@我和全体提醒，约定全体提醒使用的Uid为10。
     */
    public static void resetAtMsgLocalExtraByNewMsg(Message newMsg, String uid) {
        if (newMsg == null || newMsg.conversation() == null) {
            return;
        }
        // A direct mention takes precedence, so the caller's uid is stored even if everyone is
        // also mentioned. Otherwise an atOpenIds key of 10 stores "10", and a message with neither
        // leaves any earlier value in place.
        if (newMsg.isAtMe()) {
            Map<String, String> extras = new HashMap<>();
            extras.put("at_uid", uid);
            newMsg.conversation().updateLocalExtras(extras);
        } else if (newMsg.atOpenIds() != null && newMsg.atOpenIds().containsKey(10L)) {
            Map<String, String> extras = new HashMap<>();
            extras.put("at_uid", "10");
            newMsg.conversation().updateLocalExtras(extras);
        }
    }

    /**
     * Empties at_uid only when it holds "10" or the given uid, so a value stored for another uid
     * survives; the empty string written here makes getAtMsgType return 0.
     */
    public static void clearAtMsgLocatExtra(Conversation conversation, String uid) {
        if (conversation == null) {
            return;
        }
        String originMegId = conversation.localExtra("at_uid");
        if (!TextUtils.isEmpty(originMegId) && (originMegId.equals(Long.toString(10L)) || originMegId.equals(uid))) {
            Map<String, String> extras = new HashMap<>();
            extras.put("at_uid", "");
            conversation.updateLocalExtras(extras);
        }
    }

    /**
     * Returns 2 for an everyone mention, 1 for a mention of uid and 0 otherwise. "10" is checked
     * first, so a uid of "10" also yields 2.
     */
    public static int getAtMsgType(Conversation conversation, String uid) {
        if (conversation == null) {
            return 0;
        }
        String originMegId = conversation.localExtra("at_uid");
        if (!TextUtils.isEmpty(originMegId)) {
            if (originMegId.equals("10")) {
                return 2;
            } else if (originMegId.equals(uid)) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * The body class is chosen by sub type, not by content class, so content of an unexpected SDK
     * class yields an empty body rather than null. Sub types outside 0 to 4, such as 6 for a
     * recalled message, return null.
     */
    private static RBMessageBody buildMessageBody(MessageContent content, int subType) {

        switch (subType) {

            case 2:

                RBAudioMsgBody audioBody = new RBAudioMsgBody();

                if (content instanceof MessageContent.AudioContent) {
                    MessageContent.AudioContent audio = (MessageContent.AudioContent) content;
                    audioBody.setContent(audio.url());
                    // The int cast applies before the division, so integer division truncates: a
                    // duration of 2500 gives 2.
                    audioBody.setPlayTime((int) audio.duration()/1000);
                    audioBody.setFileSize((int) audio.size());
                }

                return audioBody;

            case 1:
            case 4:

                RBImgMsgBody imageBody = new RBImgMsgBody();

                if (content instanceof MessageContent.ImageContent) {
                    MessageContent.ImageContent image = (MessageContent.ImageContent) content;
                    imageBody.setContent(image.url());
                    // The same url serves as both the full image and its preview.
                    imageBody.setImagePreUrl(image.url());
                    imageBody.setMimeType(getImageMimeType(image.fileType()));
                    imageBody.setHeight(image.getHeight());
                    imageBody.setWidth(image.getWidth());
                    imageBody.setFileSize((int) image.size());
                }

                return imageBody;

            case 0:

                RBMessageBody body = new RBMessageBody();

                if (content instanceof MessageContent.TextContent) {
                    MessageContent.TextContent text = (MessageContent.TextContent) content;
                    body.setContent(text.text());
                }
                return body;

            case 3:

                RBVideoMsgBody videoBody = new RBVideoMsgBody();

                if (content instanceof MessageContent.VideoContent) {
                    MessageContent.VideoContent video = (MessageContent.VideoContent) content;

                    videoBody.setSize((int) video.size());
                    videoBody.setResource(video.url());
                    videoBody.setPicW(video.getWidth());
                    videoBody.setPicH(video.getHeight());
                    videoBody.setCover(video.picUrl());
                    // Truncates like the audio duration, so 1999 gives 1.
                    videoBody.setDuration((int) video.duration()/1000);
                    videoBody.setContent(video.url());

                }
                return videoBody;

            default:
                return null;

        }
    }

    /**
     * Unlike buildMessageBody, this casts without checking and relies on the catch. A content
     * object of the wrong class, or null content, ends in an exception and returns an empty
     * string, as does any sub type outside 0 to 4.
     */
    public static String getMessageContent(MessageContent content, int subType) {

        try {
            switch (subType) {

                case 2:
                    MessageContent.AudioContent audio = (MessageContent.AudioContent) content;

                    return audio.url();


                case 1:
                case 4:

                    MessageContent.ImageContent image = (MessageContent.ImageContent) content;

                    return image.url();

                case 0:

                    MessageContent.TextContent text = (MessageContent.TextContent) content;

                    return text.text();

                case 3:

                    MessageContent.VideoContent video = (MessageContent.VideoContent) content;

                    return video.url();

                default:
                    return "";

            }

        } catch (Exception e) {

            e.printStackTrace();
            return "";
        }

    }

    /**
     * Maps the SDK image file type to a label; unlisted values give "UNKNOW".
     */
    private static String getImageMimeType(int imgType) {


        switch (imgType) {

            case 4:

                return "GIF";

            case 3:

                return "JPG";

            case 2:

                return "PNG";

            case 1:

                return "WEBP";

            default:

                return "UNKNOW";
        }

    }

    /**
     * Returns a tribe with id and title. An icon is added only when the channelExtension extension
     * is non-empty JSON with an avatar key; parse or cast errors are caught, and the tribe is
     * still returned without an icon.
     */
    @SuppressWarnings("unchecked")
    public static IMTribe transformTribe(Conversation conversation) {

        if (conversation == null) {

            return null;
        }

        IMTribe tribe = new IMTribe();
        tribe.setTribeId(Long.parseLong(conversation.conversationId()));
        tribe.setTribeName(conversation.title());
        try {
            String extension = conversation.extension("channelExtension");
            if(TextUtils.isEmpty(extension)) {
                return tribe;
            }
            Map<String, String> extensions = (Map<String, String>)JSON.parse(extension);
            if(extensions != null) {
                tribe.setTribeIcon(extensions.get("avatar"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return tribe;
    }

    /**
     * Returns null when the member has no user; otherwise wraps the converted user and adds a role
     * and nickname.
     */
    public static IMTribeMember transformTribeMember(@NonNull Member member) {

        User user = member.user();

        if (user == null) {

            return null;
        }

        IMContact contact = transformUser(user);
        IMTribeMember tribeMember = new IMTribeMember(contact);
        int rule;

        // MASTER maps to 0, ADMIN to 1, ORDINARY to 2 and any other role to 3.
        switch (member.roleType()) {

            case MASTER:

                rule = 0;
                break;

            case ADMIN:

                rule = 1;
                break;

            case ORDINARY:

                rule = 2;
                break;


            default:

                rule = 3;
                break;
        }

        tribeMember.setTribeRole(rule);
        // The tribe nick is the user's own nickname, the same value transformUser already set as
        // the contact's nickname.
        tribeMember.setTribeNick(user.getNickname());

        return tribeMember;
    }

    /**
     * Copies the open id and nickname, then reads avatar and uid from the impaas_biz_custom field
     * of the JSON in the user's extension; if no bean results, avatar and user id stay unset.
     */
    public static IMContact transformUser(User user) {

        if(user == null) {
            return null;
        }

        IMContact contact = new IMContact();
        contact.setOpenId(Long.toString(user.getOpenId()));
        contact.setNickName(user.getNickname());


        //解析icon和uid
        if(!TextUtils.isEmpty(user.getExtension())) {

            // The impaas_biz_custom value is itself a JSON string and is parsed into
            // IMPaaSBizCustomBean; a parse error here propagates to the caller because this method
            // has no catch.
            IMPaaSBizCustomBean bean = JSON.parseObject(JSON.parseObject(user.getExtension())
                    .getString("impaas_biz_custom"), IMPaaSBizCustomBean.class);


            if(bean != null) {

                contact.setAvatarPath(bean.getAvatar());
                contact.setUserId(Long.toString(bean.getUid()));
            }
        }

        return contact;
    }

    /**
     * 按大小顺序拼接两个uid，生成单聊会话id
     */
    public static String getCidFromUid(long curUid, long targetId) {
        // Putting the smaller uid first means both participants derive the same id: 42 and 7 give
        // "7:42" in either order, and equal uids such as 42 and 42 give "42:42".
        if (curUid < targetId) {
            return curUid + ":" + targetId;
        } else {
            return targetId + ":" + curUid;
        }
    }



}
