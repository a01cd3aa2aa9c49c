package com.alibaba.mobileim.xplugin.ampsdk.interfacex;

import com.alibaba.mobileim.channel.cloud.contact.YWProfileInfo;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.lib.presenter.conversation.Conversation;
import com.alibaba.mobileim.xplugin.tribe.interfacex.IXTribeConversationManager;

import java.util.List;

/**
 * IM与AMP（圈子/群）模块之间的桥
 */
public interface IXAmpSdkBridge {

    /**
     * AMP侧保存的会话，合并进IM的会话列表
     */
    List<Conversation> loadConversation();

    /**
     * 加载用户所在的群，结果由callback返回
     */
    void loadTribe(IWxCallback callback);

    /**
     * 当前用户是否是群的管理员
     */
    void isManagerInTribe(String tribeId, boolean fromServer, IWxCallback callback);

    /**
     * 子群ccode对应的虚拟群ccode
     */
    String getVirtalCcodeByChildCcode(String childCcode);

    void asyncGetTribeMemberInfo(long userId, String ccode, IWxCallback callback);

    YWProfileInfo syncGetTribeMemberInfo(long userId, String ccode);

    /**
     * 登录（或重连）成功后同步AMP侧的消息
     */
    void doMessageSyncAfterLoginSuccess();

    /**
     * AMP侧的群消息交给IM的群会话管理
     */
    void addTribeMessageCallback(IXTribeConversationManager tribeConversationManager);
}
