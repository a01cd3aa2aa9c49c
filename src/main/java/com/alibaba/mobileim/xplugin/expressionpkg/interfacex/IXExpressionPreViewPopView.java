package com.alibaba.mobileim.xplugin.expressionpkg.interfacex;

import android.view.View;

/**
 * The enlarged preview of an expression shown over a long-pressed smiley.
 */
public interface IXExpressionPreViewPopView {

    void show(String path, String previewPath, View anchor);

    void dismiss();
}
