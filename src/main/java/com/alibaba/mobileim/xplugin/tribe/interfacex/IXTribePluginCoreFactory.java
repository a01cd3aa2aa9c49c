package com.alibaba.mobileim.xplugin.tribe.interfacex;

/**
 * The tribe plugin's core side: makes the account's tribe manager and the tribe conversations'
 * manager.
 */
public interface IXTribePluginCoreFactory {

    IXTribeManager createTribeManager();

    IXTribeConversationManager createTribeConversationManager();
}
