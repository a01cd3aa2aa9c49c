package com.alibaba.mobileim.xplugin.tribe.interfacex;

/**
 * The tribe plugin's UI side: the tribe screens, and the tribe parts of the chat screen.
 */
public interface IXTribePluginKitFactory {

    IXTribeKit createTribeKit();

    IXTribeChattingDetailPresenter createTribeChattingDetailPresenter();

    IXTribeChattingReplyBar createTribeChattingReplyBar();
}
