/*
 * Reads the device contacts through the ContentResolver into a list of ContactBean, one entry for
 * each phone number. query runs synchronously on the calling thread and looks up each contact's
 * phone rows with a second query keyed by the contact id. It reports the outcome to an optional
 * ImageResolveCallback. Callers set the listener, call query, then read getContactList.
 */
package com.alibaba.android.luffy.biz.friends.contacts;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.face.verify.ImageResolveCallback;
import com.alibaba.android.rainbow_infrastructure.realm.bean.ContactBean;
import com.alibaba.android.rainbow_infrastructure.tools.PinyinSearchUtils;

import java.util.ArrayList;
import java.util.List;

public class ContactManager {
    private ContentResolver resolver;

    private static final Uri CONTACT_URI = ContactsContract.Contacts.CONTENT_URI;
    private static final Uri PHONE_URI = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;

    /**
     * getContactList returns this list as it is, so callers hold the same list that the next query
     * clears and refills.
     */
    private List<ContactBean> contactList;

    public List<ContactBean> getContactList() {
        return contactList;
    }

    private ImageResolveCallback listener;

    public ContactManager(){
        resolver = RBApplication.getInstance().getContentResolver();
        contactList = new ArrayList<>();
    }

    public void query() {
        // Cleared first, so a failed query leaves the list empty rather than stale.
        contactList.clear();

        Cursor cursor = resolver.query(CONTACT_URI, null, null, null, null);
        // A null cursor reports queryFailed and returns without calling onResolveFinished.
        if (cursor == null) {
            if (listener != null) {
                listener.queryFailed(null);
            }
            return ;
        }

        // An empty contacts table reports queryFailed, yet the code below still closes the cursor
        // and calls onResolveFinished.
        if (!cursor.moveToFirst()) {
            if (listener != null) {
                listener.queryFailed(null);
            }
        } else {
            do {
                String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                Cursor phoneCursor = resolver.query(PHONE_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);
                // A contact with three numbers yields three beans that share the id, name and
                // pinyin; a contact with no number yields no bean.
                while (phoneCursor.moveToNext()) {
                    String phone = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    ContactBean contact = new ContactBean();
                    contact.setuId(contactId);
                    contact.setName(name);
                    contact.setType(2);
                    contact.setMobile(phone);
                    // Full and first-letter pinyin are stored for search and for the ordering in
                    // ContactNameComparator.
                    contact.setNamePinYin(PinyinSearchUtils.getPingYin(name));
                    contact.setNameFirstPinYin(PinyinSearchUtils.getFirstSpell(name));
                    contactList.add(contact);
                }
                // Closed once per contact, so phone cursors don't pile up across the loop.
                phoneCursor.close();
            } while (cursor.moveToNext());
        }
        cursor.close();
        if (listener != null) {
            listener.onResolveFinished(null, null);
        }
    }
    /**
     * Optional: with no listener, query still fills the list but reports nothing.
     */
    public void setListener(ImageResolveCallback callback) {

        listener = callback;
    }
}
