package com.alibaba.tcms.mipush.interfacex;

/**
 * Makes the Xiaomi push module's manager.
 */
public interface IMiPushPluginFactory {

    IMiPushManager createMiPushManager();
}
