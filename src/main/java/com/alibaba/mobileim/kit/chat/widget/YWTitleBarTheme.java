package com.alibaba.mobileim.kit.chat.widget;

/**
 * The look of the kit's title bars that an advice may set.
 */
public class YWTitleBarTheme {
}
