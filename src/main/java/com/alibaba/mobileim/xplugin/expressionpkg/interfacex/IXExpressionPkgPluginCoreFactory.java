package com.alibaba.mobileim.xplugin.expressionpkg.interfacex;

/**
 * The core side of the expression package plug-in (roaming of packages between devices).
 */
public interface IXExpressionPkgPluginCoreFactory {
}
