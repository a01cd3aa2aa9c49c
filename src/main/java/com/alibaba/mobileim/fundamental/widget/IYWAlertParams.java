package com.alibaba.mobileim.fundamental.widget;

/**
 * What the kit's alert dialog was asked to show, handed to an advice that makes its own dialog.
 */
public interface IYWAlertParams {
}
