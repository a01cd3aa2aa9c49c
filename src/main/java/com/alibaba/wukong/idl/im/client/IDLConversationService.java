package com.alibaba.wukong.idl.im.client;

import com.alibaba.wukong.im.ChatInfoList;
import com.alibaba.wukong.im.ChatItem;
import com.alibaba.wukong.im.ConversationDetail;
import com.alibaba.wukong.im.MessageSendModel;
import com.alibaba.wukong.im.MemberRecord;
import com.selrovel.idl.AntRpcCache;
import com.selrovel.idl.client.RequestHandler;
import com.selrovel.idl.service.SClient;

import java.util.List;
import java.util.Map;

/**
 * Conversation RPC client. Every call is asynchronous and reports its result or failure through
 * the RequestHandler, never by return value.
 */
public interface IDLConversationService extends SClient
{
    /**
     * Create a conversation
     */
    void create(ConversationDetail detail, MessageSendModel info, RequestHandler<String> handler);
    /**
     * 增加群成员
     */
    void addMembers(String cid, List<Long> members, MessageSendModel info, RequestHandler<List<Long>> handler);

    /**
     * 更新标题
     */
    void updateTitle(String cid, String title, MessageSendModel info, RequestHandler<Void> handler);

    /**
     * 清空会话
     */
    void clear(String cid, RequestHandler<Void> handler);

    /**
     * disband Conversation
     */
    void disband(String cid, RequestHandler<Void> handler);


    /**
     * 退群
     */
    void quit(String cid, Boolean notify, MessageSendModel info, RequestHandler<Void> handler);

    /**
     * 静默退群
     */
    void quitSilent(String cid, Boolean notify, MessageSendModel info, RequestHandler<Void> handler);


    /**
     * remove member from group
     */
    void removeMembers(String cid, List<Long> members, Boolean notify, MessageSendModel info, RequestHandler<List<Long>> handler);

    /**
     * 调整成员角色
     */
    void updateRole(String cid, List<Long> members, Integer role, MessageSendModel info, RequestHandler<Void> handler);

    /**
     * Hide corresponding conversations
     */
    void hideCids(List<String> cids, RequestHandler<Void> handler);

    /**
     * Quit multi conversations
     */
    void quits(List<String> cids, RequestHandler<Void> handler);

    /**
     * List conversations by pagination.
     */
    @AntRpcCache
    void listConversations(Long cursor, Integer count,
                           RequestHandler<List<ChatItem>> handler);

    /**
     * List groups by pagination.
     */
    @AntRpcCache
    void listGroup(Long cursor, Integer count,
                                     RequestHandler<List<ChatItem>> handler);
    /**
     * Batch query with conversation ids.
     */
    @AntRpcCache
    void getByIds(List<String> ccidList, RequestHandler<List<ChatItem>> handler);

    /**
     * Query single conversation by cid
     */
    @AntRpcCache
    void getById(String cid, RequestHandler<ChatItem> handler);

    /**
     * Hide multi conversations
     */
    void hides(List<String> cids, RequestHandler<Void> handler);

    /**
     * Clear and hide corresponding conversations
     */
    void hideAndClear(String cid, RequestHandler<Void> handler);

    /**
     * 清除未读标记
     */
    void clearUnreadPoint(String cid, RequestHandler<Void> handler);

    /**
     * 更新群通知
     */
    void updateNotificationOff(String cid, Integer notificationOff, RequestHandler<Void> handler);

    /**
     * 更新群成员扩展字段
     */
    void updateMemberExtension(String cid, List<Long> openIdList, Map<String, String> extension, RequestHandler<Void> handler);

    /**
     * 更新会话状态
     */
    void updateStatus(List<String> cids, Integer status, RequestHandler<Void> handler);

    /**
     * Update conversation extension
     */
    void updateExtension(String cid, Map<String, String> extension, RequestHandler<Void> handler);

    /**
     * Update conversation extension by keys
     */
    void updateExtByKeys(String cid, Map<String, String> exts, RequestHandler<Void> handler);

    /**
     * Stick conversation on top
     */
    void setTop(String cid, Boolean top, RequestHandler<Long> handler);

    /**
     * List memebers of a conversation
     */
    @AntRpcCache
    void listMembers(String cid, Integer page, Integer pageSize, RequestHandler<List<MemberRecord>> handler);

    /**
     * List conversation views by pagination
     */
    @AntRpcCache
    void listNewestExtV2(Long cursor, Integer count,
                         RequestHandler<ChatInfoList> handler);

    /**
     * Query single conversation by cid without limit
     */
    @AntRpcCache
    void getByIdUnlimited(String cids, RequestHandler<ChatItem> handler);
}
