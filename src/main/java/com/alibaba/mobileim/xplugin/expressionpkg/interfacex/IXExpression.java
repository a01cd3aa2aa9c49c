package com.alibaba.mobileim.xplugin.expressionpkg.interfacex;

/**
 * One expression (a picture smiley) of an expression package.
 */
public interface IXExpression {

    /** The id of the package the expression belongs to. */
    long getPid();

    /** The picture's url, or its resource id as digits. */
    String getDynamicPath();

    String getMineType();

    int getWidth();

    int getHeight();
}
