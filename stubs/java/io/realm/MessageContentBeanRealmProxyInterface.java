// Stand-in for the proxy interface Realm's annotation processor generates for MessageContentBean (see Realm.java).
package io.realm;

/**
 * Declares one realmGet$ and one realmSet$ method for each stored field of a message record; the
 * boolean flags keep their is prefix after realmGet$ and realmSet$.
 */
public interface MessageContentBeanRealmProxyInterface {
    int realmGet$atMsgType();
    String realmGet$avatarPath();
    String realmGet$content();
    String realmGet$conversationId();
    int realmGet$conversationType();
    int realmGet$cvsStatus();
    int realmGet$hasSend();
    boolean realmGet$isDraft();
    boolean realmGet$isNotificationEnabled();
    boolean realmGet$isTribeMsg();
    long realmGet$msgId();
    String realmGet$msgLocalId();
    long realmGet$openId();
    long realmGet$sendTime();
    int realmGet$subType();
    long realmGet$tribeId();
    int realmGet$unreadCount();
    String realmGet$userAppKey();
    String realmGet$userId();
    String realmGet$userName();
    void realmSet$atMsgType(int atMsgType);
    void realmSet$avatarPath(String avatarPath);
    void realmSet$content(String content);
    void realmSet$conversationId(String conversationId);
    void realmSet$conversationType(int conversationType);
    void realmSet$cvsStatus(int cvsStatus);
    void realmSet$hasSend(int hasSend);
    void realmSet$isDraft(boolean isDraft);
    void realmSet$isNotificationEnabled(boolean isNotificationEnabled);
    void realmSet$isTribeMsg(boolean isTribeMsg);
    void realmSet$msgId(long msgId);
    void realmSet$msgLocalId(String msgLocalId);
    void realmSet$openId(long openId);
    void realmSet$sendTime(long sendTime);
    void realmSet$subType(int subType);
    void realmSet$tribeId(long tribeId);
    void realmSet$unreadCount(int unreadCount);
    void realmSet$userAppKey(String userAppKey);
    void realmSet$userId(String userId);
    void realmSet$userName(String userName);
}
