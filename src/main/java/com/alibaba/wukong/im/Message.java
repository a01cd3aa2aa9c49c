/*
 * Describes a chat message as the SDK exposes it. It offers identity, sender, content and status
 * accessors, synced and local-only extensions, read and receipt counters, tags, and operations
 * such as sending, deleting and recalling that report through a Callback. Nested enums map the
 * integer codes for read state, message type, status and creator to named values. Each enum keeps
 * its code private behind typeValue and falls back to a default in fromValue.
 */
package com.alibaba.wukong.im;

import com.alibaba.wukong.Callback;

import java.io.Serializable;
import java.util.Map;

public interface Message extends Serializable, Comparable<Message>{

    public enum ReadStatus {
        UNDELIVERED(0),
        UNREAD(1),
        READ(2);

        private int type;

        ReadStatus(int status) {
            this.type = status;
        }

        public int typeValue() {
            return this.type;
        }

        /**
         * Unrecognised codes become UNREAD rather than an error value; fromValue(7) returns
         * UNREAD.
         */
        public static ReadStatus fromValue(int status) {
            for (ReadStatus readStatus : ReadStatus.values()) {
                if (readStatus.typeValue() == status) return readStatus;
            }
            return UNREAD;
        }
    }

    /**
     * Codes are not contiguous: 2 has no constant, so fromValue(2) returns UNKNOWN.
     */
    public enum MessageType {
        COMMON(1),
        SILENT(3),

        UNKNOWN(-1);
        private int type;

        MessageType(int messageType) {
           this.type = messageType;
        }

        public int typeValue() {
            return this.type;
        }

        public static MessageType fromValue(int messageType) {
           for(MessageType type : MessageType.values()) {
               if (type.typeValue() == messageType) {
                   return type;
               }
           }
           return UNKNOWN;
        }
    }

    public enum MessageStatus {
        OFFLINE(1),
        SENDING(2),
        SENT(3),
        DELETED(4),
        UNKNOWN(-1);

        private int type;

        MessageStatus(int status) {
            this.type = status;
        }

        public int typeValue() {
            return this.type;
        }

        /**
         * Any code other than 1 to 4 returns UNKNOWN, whose own code is -1.
         */
        public static MessageStatus fromValue(int status) {
            for (MessageStatus messageStatus : MessageStatus.values()) {
                if (messageStatus.typeValue() == status) return messageStatus;
            }
            return UNKNOWN;
        }
    }

    public enum CreatorType {
        SELF(1),
        SYSTEM(2),
        UNKNOWN(-1);

        private int type;

        CreatorType(int type) {
            this.type = type;
        }

        public int typeValue() {
            return type;
        }

        /**
         * Same linear scan; codes other than 1 and 2 map to UNKNOWN.
         */
        public static CreatorType fromValue(int type) {
            for (CreatorType creatorType : CreatorType.values()) {
                if (creatorType.typeValue() == type) return creatorType;
            }
            return UNKNOWN;
        }
    }

    String localId();

    long messageId();

    /**
     * 发送人openid
     */
    long senderId();

    MessageType messageType();

    MessageContent messageContent();

    Map<Long, String> atOpenIds();

    boolean isRead();

    /**
     * Takes no callback, unlike updateExtension and delete, so it reports no outcome.
     */
    void read();

    /**
     * 消息扩展信息，发消息的时候可以添加
     */
    String extension(String key);

    /**
     * 消息本地扩展信息，只存本地，不会同步
     */
    void updateLocalExtras(Map<String, String> extras);

    String localExtras(String key);

    /**
     * 消息扩展信息，发消息的时候可以添加
     */
    void updateExtension(Map<String, String> extension, Callback<Void> callback);

    MessageStatus status();

    long createdAt();

    int receiverCount();

    int unReadCount();

    boolean allReceiversRead();

    boolean iHaveRead();

    void viewMessage();

    long tag();

    long privateTag();

    void updatePrivateTag(long tag, Callback<Void> callbackContext);

    //////////////////////消息状态变化／处理///////////////////////

    void sendTo(Conversation conversation, Callback<Message> callback);

    void sendToLocal(Conversation conversation, Callback<Message> callback);

    void delete(Callback<Void> callbackContext);

    //////////////////////附加信息///////////////////////
    boolean isAtMe();

    CreatorType creatorType();

    void recallMessage(Callback<Void> callback);

    int recallStatus();

    String privateExtension(String key);

    // for audio
    AudioStreamController getAudioStreamController();

    /**
     * Returns a Conversation, the same type that sendTo and sendToLocal accept.
     */
    Conversation conversation();
}
