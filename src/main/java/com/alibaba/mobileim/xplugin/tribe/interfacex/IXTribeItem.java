package com.alibaba.mobileim.xplugin.tribe.interfacex;

import com.alibaba.mobileim.gingko.model.contact.ISearchable;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;

/**
 * A tribe as lists show it: searchable by its name, with the name to show.
 */
public interface IXTribeItem extends YWTribe, ISearchable<String> {

    String getShowName();
}
