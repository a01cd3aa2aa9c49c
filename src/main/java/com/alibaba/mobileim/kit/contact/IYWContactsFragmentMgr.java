package com.alibaba.mobileim.kit.contact;

import androidx.fragment.app.Fragment;

import com.alibaba.mobileim.contact.IYWContact;

import java.util.List;

/**
 * What the screen that holds the contacts list asks of it.
 */
public interface IYWContactsFragmentMgr {

    /** The list is shown again (e.g. its tab is picked). */
    void onShow();

    /** True when the list used the back press itself. */
    boolean onBackPressed();

    Fragment getFragment();

    /** The contacts ticked in the list (when it shows check boxes). */
    List<IYWContact> getSelectedList();
}
