/*
 * Reacts to the end of a contact resolve pass. It takes the ContactManager's contact list and has
 * the activity drop duplicates. It then replaces every stored ContactBean in Realm with that list
 * and asks the activity to find which contacts are registered. On failure it hides the activity's
 * progress and shows a permission toast.
 */
package com.alibaba.android.luffy.biz.friends.addfriend.ui;

import android.widget.Toast;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.faceverify.model.ImageBean;
import com.alibaba.android.luffy.biz.friends.contacts.ContactManager;
import com.alibaba.android.luffy.face.verify.ImageResolveCallback;
import com.alibaba.android.rainbow_infrastructure.realm.RealmManager;
import com.alibaba.android.rainbow_infrastructure.realm.bean.ContactBean;
import com.alibaba.rainbow.commonui.ToastUtils;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

class ContactResolveListener implements ImageResolveCallback {
    final ContactActivity activity;
    final ContactManager contactSource;

    ContactResolveListener(ContactActivity activity, ContactManager source) {
        this.activity = activity;
        this.contactSource = source;
    }

    @Override
    public void onResolveFinished(String uri, ArrayList<ImageBean> faceBeans) {
        // A null or empty list after de-duplication skips the whole block, so the stored contacts
        // stay as they were and no registered-friend lookup runs.
        List<ContactBean> inputList = activity.removeDuplicateContacts(contactSource.getContactList());
        if (inputList != null && inputList.size() > 0) {
            Realm realm = RealmManager.getInstance().getRealm();
            if (realm == null) {
                return;
            }
            RealmResults<ContactBean> beans = realm.where(ContactBean.class).findAll();
            // The delete and the insert share one transaction, so other readers see either the old
            // table or the new one, never an empty one in between.
            realm.beginTransaction();
            if (beans != null && beans.size() > 0) {
                beans.deleteAllFromRealm();
            }
            realm.copyToRealmOrUpdate(inputList);
            realm.commitTransaction();
            realm.close();
            // This runs after the Realm is closed; it gets the plain input list, not Realm
            // objects.
            activity.queryRegisteredFriends(inputList);
        }
    }

    @Override
    public void queryFailed(String uri) {
        // View work is posted with runOnUiThread because this callback is not tied to the main
        // thread.
        activity.runOnUiThread(() -> {
            activity.hideProgress();
            ToastUtils.show(activity, activity.getString(R.string.contact_failed_request_permission), Toast.LENGTH_SHORT);
        });
    }

    @Override
    public void onPageResolved(String uri, ArrayList<ImageBean> faceBeans, int pageNo) {
    }
}
