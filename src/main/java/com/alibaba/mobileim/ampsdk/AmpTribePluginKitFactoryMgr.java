/*
 * Creates the tribe plugin factory lazily through the inherited instance creator and keeps it on
 * one shared instance. The lookup is attempted at most once, and a failed lookup is not repeated.
 */
package com.alibaba.mobileim.ampsdk;

import com.alibaba.wxlib.di.ClsInstanceCreator;
import com.alibaba.wxlib.di.PluginNameEnum;

/**
 * 单例类，管理IXAmpXTribePluginKitFactory插件
 *
 */
public class AmpTribePluginKitFactoryMgr extends ClsInstanceCreator {
	private static AmpTribePluginKitFactoryMgr instance = new AmpTribePluginKitFactoryMgr();
	private volatile IXAmpXTribePluginKitFactory mAmpTribeFactory;
	private boolean mAmpInited;

	public static AmpTribePluginKitFactoryMgr getInstance() {
		return instance;
	}

	public IXAmpXTribePluginKitFactory getAmpTribeFactory() {
		if(mAmpTribeFactory == null && mAmpInited == false) {
			synchronized(AmpTribePluginKitFactoryMgr.class) {
				if(mAmpTribeFactory == null && mAmpInited == false) {
					mAmpTribeFactory = (IXAmpXTribePluginKitFactory) createInstance(PluginNameEnum.AmpSdkPluginKitFactory.getClsName());;
				}
				// This flag is set even when createInstance returns null. A missing plugin is
				// therefore looked up only once, and every later call returns null at once.
				mAmpInited = true;//如果没有库需要init一次
			}
		}

		return mAmpTribeFactory;
	}

	public String getPluginNotFoundHint() {
		return "请集成群模块";
	}

}
