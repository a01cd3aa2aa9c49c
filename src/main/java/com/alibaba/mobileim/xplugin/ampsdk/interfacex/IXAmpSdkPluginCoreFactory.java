/*
 * Builds the AMP bridge for one logged-in user's context.
 */
package com.alibaba.mobileim.xplugin.ampsdk.interfacex;

import com.alibaba.mobileim.utility.UserContext;

public interface IXAmpSdkPluginCoreFactory {

    IXAmpSdkBridge createAmpSdkBridge(UserContext userContext);
}
