package com.alibaba.mobileim.xplugin.expressionpkg.interfacex;

/**
 * The expression package plug-in's factory of its kit side.
 */
public interface IXExpressionPkgPluginKitFactory {

    IXExpressionPkgKit createExpressionPkgKit();
}
