/*
 * An interface whose single method returns an IXAmpTribeKit.
 */
package com.alibaba.mobileim.ampsdk;

/**
 * 群模块（AMP群）UI插件工厂，由AmpTribePluginKitFactoryMgr按类名创建
 */
public interface IXAmpXTribePluginKitFactory {

	IXAmpTribeKit createAmpTribeKit();
}
