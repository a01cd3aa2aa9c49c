package com.alibaba.mobileim.ui.selectfriend;

import com.alibaba.mobileim.gingko.model.contact.ISearchable;
import com.alibaba.mobileim.ui.uicommon.SearchFilter;

import java.util.List;

/**
 * The select screen's search: friends, recent contacts, tribes and tribe members, each found
 * once.
 */
public class ContactsSearchFilter extends SearchFilter {

    public ContactsSearchFilter(List<ISearchable> resultList) {
        super(resultList);
    }
}
