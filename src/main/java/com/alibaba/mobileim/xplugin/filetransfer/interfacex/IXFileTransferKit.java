package com.alibaba.mobileim.xplugin.filetransfer.interfacex;

import androidx.fragment.app.Fragment;

import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.kit.chat.view.IChattingDetailView;
import com.alibaba.mobileim.utility.UserContext;

/**
 * The file transfer plug-in's part of the chat screen: it opens a file message that was tapped.
 */
public interface IXFileTransferKit {

    void onClickFileTransferItem(YWMessage message, IChattingDetailView view, Fragment fragment, boolean isMyComputerConv,
                                 String longUserId, UserContext userContext, YWConversation conversation,
                                 boolean fromForward, String conversationId);
}
