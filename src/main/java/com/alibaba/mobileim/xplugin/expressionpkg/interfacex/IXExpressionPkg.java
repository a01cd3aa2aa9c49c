package com.alibaba.mobileim.xplugin.expressionpkg.interfacex;

import java.util.List;

/**
 * An expression package: its id, name, tab logo and expressions.
 */
public interface IXExpressionPkg {

    long getPid();

    String getName();

    /** The tab logo's url, or its resource id as digits. */
    String getLogoUrl();

    List<IXExpression> getExpressionList();
}
