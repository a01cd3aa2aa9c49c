/*
 * Reads the device address book through the ContentResolver and turns each phone number into a
 * ContactBean with its name's pinyin filled in. Call query(), then read the result with
 * getContactList(). The optional listener hears queryFailed when no contact cursor is returned or
 * it is empty, and queryFinish at the end of every query that got a cursor.
 */
package com.alibaba.android.luffy.biz.friends.addfriend.helper;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.biz.faceverify.OnResolverListener;
import com.alibaba.android.luffy.biz.friends.model.ContactBean;
import com.alibaba.android.luffy.biz.friends.widget.PinyinUtil;

import java.util.ArrayList;
import java.util.List;

public class ContactResolver {

    private ContentResolver mContentResolver;
    private static final Uri CONTACT_URI = ContactsContract.Contacts.CONTENT_URI;
    private static final Uri CONTACT_PHONE_URI = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;

    private List<ContactBean> mContactList;

    private OnResolverListener mListener;

    public ContactResolver() {
        // The resolver comes from the application-wide instance, so it does not depend on any
        // activity's lifetime.
        mContentResolver = RBApplication.getInstance().getContentResolver();
        mContactList = new ArrayList<ContactBean>();
    }

    public void setListener(OnResolverListener listener) {
        mListener = listener;
    }

    /**
     * Returns the live list itself, which the next query() clears and refills.
     */
    public List<ContactBean> getContactList() {
        return mContactList;
    }

    public void query() {
        // Clearing first keeps a repeated query from appending duplicates to the earlier results.
        mContactList.clear();
        Cursor cursorContact = mContentResolver.query(CONTACT_URI, null, null, null, null);
        if (cursorContact == null) {
            if (null != mListener) {
                mListener.queryFailed();
            }
            return;
        }
        // An address book with no contacts is reported as queryFailed and then also as
        // queryFinish.
        if (cursorContact.moveToFirst()) {
            // 遍历所有联系人
            do {
                // 获取联系人ID
                String contactId = cursorContact.getString(cursorContact.getColumnIndex(ContactsContract.Contacts._ID));
                // 获取联系人姓名
                String contactDisplayName = cursorContact.getString(cursorContact.getColumnIndex(
                        ContactsContract.Contacts.DISPLAY_NAME));
                // 根据联系人ID查询电话号码
                Cursor phoneCursor = mContentResolver.query(CONTACT_PHONE_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId}, null);
                // One bean is added per phone number. A contact with two numbers yields two beans
                // that share the same id and name, and a contact with no number yields none.
                while (phoneCursor.moveToNext()) {
                    String mobileNumber = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    ContactBean contactBean = new ContactBean();
                    contactBean.setuId(contactId);
                    contactBean.setName(contactDisplayName);
                    contactBean.setType(2);
                    contactBean.setMobile(mobileNumber);
                    // These two pinyin fields are the ones ContactComparator sorts by.
                    contactBean.setNamePinYin(PinyinUtil.getPingYin(contactDisplayName));
                    contactBean.setNameFirstPinYin(PinyinUtil.getFirstSpell(contactDisplayName));
                    mContactList.add(contactBean);
                }
                // Each per-contact phone cursor is closed inside the loop, so only one is open at
                // a time.
                phoneCursor.close();
            } while (cursorContact.moveToNext());
        } else {
            if (null != mListener) {
                mListener.queryFailed();
            }
        }
        cursorContact.close();
        // queryFinish is not called on the null-cursor path, because that path has already
        // returned.
        if (null != mListener) {
            mListener.queryFinish();
        }
    }

}
