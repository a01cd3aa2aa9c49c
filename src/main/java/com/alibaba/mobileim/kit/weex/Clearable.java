package com.alibaba.mobileim.kit.weex;

/**
 * Something that drops what it holds when its view is cleared.
 */
public interface Clearable {

    void onClear();
}
