package com.alibaba.tcms.hwpush.interfacex;

/**
 * Makes the Huawei push module's manager.
 */
public interface IHuaweiPushPluginFactory {

    IHuaweiPushManager createHuaweiPushManager();
}
