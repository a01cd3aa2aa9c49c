package com.alibaba.mobileim.lib.model.associatinginput;

/**
 * One associating-input suggestion: the text it offers.
 */
public interface ISmartNotifyItem {

    String getContent();
}
