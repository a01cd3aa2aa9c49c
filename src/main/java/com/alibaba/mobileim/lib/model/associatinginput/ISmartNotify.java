package com.alibaba.mobileim.lib.model.associatinginput;

import java.util.List;

/**
 * A set of associating-input suggestions, shown as one menu.
 */
public interface ISmartNotify {

    List<ISmartNotifyItem> getSmartNotifyList();
}
