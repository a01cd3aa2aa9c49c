package com.alibaba.mobileim.gingko.presenter.contact;

import android.os.Parcelable;

import com.alibaba.mobileim.contact.IYWContact;

/**
 * A contact as the select lists show it: its long id (lid), name, head and signature.
 */
public interface IContact extends IYWContact, Parcelable {

    String getLid();

    String getSignatures();
}
