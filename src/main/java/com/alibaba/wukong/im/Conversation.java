/*
 * Describes a chat conversation as the SDK exposes it. It offers read-only accessors for its id,
 * title, type, status, counters and extensions, operations that report their outcome through a
 * Callback, paging over local and server message history, and a typing signal. Nested types map
 * the integer codes used for conversation type, status and typing to named values. Each enum's
 * fromValue scans its constants linearly and falls back to a default rather than failing.
 * Implementations must be Serializable and Comparable to each other.
 */
package com.alibaba.wukong.im;

import com.alibaba.wukong.Callback;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public interface Conversation extends Serializable, Comparable<Conversation> {

    /**
     * Plain int constants rather than an enum, matching the int returned by type().
     */
    public class ConversationType {
        public static final int UNKNOWN = 0;
        public static final int CHAT = 1;
        public static final int GROUP = 2;
    }

    public enum ConversationStatus {
        NORMAL(0),
        QUIT(1),
        KICKOUT(2),
        OFFLINE(3),
        HIDE(4),
        DISBAND(5);

        public final int value;

        ConversationStatus(int value) {
            this.value = value;
        }

        /**
         * Unknown codes map to NORMAL, not to an error: fromValue(9) matches no constant and
         * returns NORMAL, so a caller cannot tell an unrecognised status from a normal one.
         */
        public static ConversationStatus fromValue(int value) {
            for (ConversationStatus status : ConversationStatus.values()) {
                if (status.typeValue() == value) return status;
            }
            return NORMAL;
        }

        public int typeValue() {
            return this.value;
        }
    }

    public enum TypingCommand {
        TYPING(0),
        CANCEL(1),
        UNKNOWN(-1);

        public final int value;

        TypingCommand(int value) {
            this.value = value;
        }

        /**
         * Unmatched codes, for example fromValue(5), return UNKNOWN, whose own code is -1.
         */
        public static TypingCommand fromValue(int value) {
            for (TypingCommand command : TypingCommand.values()) {
                if (command.typeValue() == value) return command;
            }
            return UNKNOWN;
        }

        public int typeValue() {
            return this.value;
        }
    }

    public enum TypingType {
        TEXT(0),
        IMAGE(1),
        AUDIO(2),
        VIDEO(3),
        UNKNOWN(-1);

        public final int value;

        TypingType(int value) {
            this.value = value;
        }

        /**
         * Same fallback as TypingCommand: any code outside 0 to 3 yields UNKNOWN.
         */
        public static TypingType fromValue(int value) {
            for (TypingType type : TypingType.values()) {
                if (type.typeValue() == value) return type;
            }
            return UNKNOWN;
        }

        public int typeValue() {
            return this.value;
        }
    }

    String conversationId();

    String title();

    int type();

    long getPeerId();

    String extension(String key);

    String privateExtension(String key);

    int unreadMessageCount();

    ConversationStatus status();

    long createdAt();

    boolean isNotificationEnabled();

    boolean hasAtMeMessage();

    long getTop();

    long tag();

    void updateLocalExtras(Map<String, String> extras);

    String localExtra(String key);

    String draftMessage();

    void updateDraftMessage(String draft);

    int totalMembers();

    Message latestMessage();

    long getLastModify();

    ///////////////////////基础操作///////////////////////

    void updateNotification(boolean off, Callback<Void> callbackContext);

    void updateExtension(Map<String, String> extension, Callback<Void> callbackContext);

    void updatePrivateExtension(Map<String, String> extension, Callback<Void> callbackContext);

    void stayOnTop(boolean top, Callback<Long> callbackContext);

    void disband(Callback<Void> disbandCallbackContext);

    void quit(Message silentMessage, Callback<Void> quitContext);

    void clear(Callback<Void> clearContext);

    void remove();

    void resetUnreadCount();

    void sync();

    //////////////////////本地消息操作///////////////////////

    void listPreviousLocalMessages(Message message, int contentTypes, int type, long tag, Callback<List<Message>> previousContext);

    void listNextLocalMessages(Message message, int contentTypes, int type, long tag, Callback<List<Message>> nextContext);

    void getLocalMessageCount(Message message, int type, long tag, boolean inTag, Callback<Integer> countContext);

    void getMessage(long msgId, Callback<Message> context);

    ///////////////////////服务端消息///////////////////////

    void listPreviousMessages(Message message, int count, Callback<List<Message>> callbackContext);

    void listNextMessages(Message message, int count, Callback<List<Message>> callbackContext);

    //////////////////////扩展功能///////////////////////

    void updateTitle(String title, Message message, Callback<Void> callbackContext);

    /**
     * Takes no callback, so the caller gets no outcome for a typing event.
     */
    void sendTypingEvent(TypingCommand command, TypingType type);

}
