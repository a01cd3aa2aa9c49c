package com.alibaba.mobileim.gingko.presenter.contact;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.channel.cloud.contact.YWProfileInfo;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.IYWContactHeadClickListener;
import com.alibaba.mobileim.contact.IYWCrossContactProfileCallback;
import com.alibaba.mobileim.contact.YWContactManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The kit's contact service: profiles come from the app's profile callback first, else from the
 * ones the kit was told; profile changes go to the registered listeners (which redraw lists).
 */
public class YWContactManagerImpl extends YWContactManager {

    private final Map<String, IYWContact> mProfiles = new HashMap<String, IYWContact>();
    private final Map<String, Integer> mMsgRecFlags = new HashMap<String, Integer>();
    private final List<IContactProfileUpdateListener> mProfileUpdateListeners =
            new CopyOnWriteArrayList<IContactProfileUpdateListener>();
    private IYWContactHeadClickListener mHeadClickListener;
    private IYWCrossContactProfileCallback mCrossProfileCallback;

    private static String keyOf(String userId, String appKey) {
        return appKey + userId;
    }

    /** The contact of the user of the kit's app key, or null when none is known. */
    public IYWContact getWXIMContact(String userId) {
        return getWXIMContact(YWAPI.getAppKey(), userId);
    }

    public IYWContact getWXIMContact(String appKey, String userId) {
        return getContactProfileInfo(userId, appKey);
    }

    public void addProfileUpdateListener(IContactProfileUpdateListener listener) {
        if (listener != null && !mProfileUpdateListeners.contains(listener)) {
            mProfileUpdateListeners.add(listener);
        }
    }

    public void removeProfileUpdateListener(IContactProfileUpdateListener listener) {
        mProfileUpdateListeners.remove(listener);
    }

    public IYWContactHeadClickListener getContactHeadClickListener() {
        return mHeadClickListener;
    }

    @Override
    public IYWContact getContactProfileInfo(String userId, String appKey) {
        if (mCrossProfileCallback != null) {
            IYWContact contact = mCrossProfileCallback.onFetchContactInfo(userId, appKey);
            if (contact != null) {
                return contact;
            }
        }
        synchronized (mProfiles) {
            return mProfiles.get(keyOf(userId, appKey));
        }
    }

    @Override
    public void fetchUserProfiles(List<String> userIds, IWxCallback callback) {
        List<YWProfileInfo> profiles = new ArrayList<YWProfileInfo>();
        for (String userId : userIds) {
            IYWContact contact = getContactProfileInfo(userId, YWAPI.getAppKey());
            YWProfileInfo info = new YWProfileInfo();
            info.userId = userId;
            if (contact != null) {
                info.nick = contact.getShowName();
                info.icon = contact.getAvatarPath();
            }
            profiles.add(info);
        }
        if (callback != null) {
            callback.onSuccess(profiles);
        }
    }

    @Override
    public void setContactHeadClickListener(IYWContactHeadClickListener listener) {
        mHeadClickListener = listener;
    }

    @Override
    public void setCrossContactProfileCallback(IYWCrossContactProfileCallback callback) {
        mCrossProfileCallback = callback;
    }

    /** Takes the app's new profile of the user and tells the listeners. */
    @Override
    public void notifyContactProfileUpdate(String userId, String appKey) {
        IYWContact contact = mCrossProfileCallback != null ? mCrossProfileCallback.onFetchContactInfo(userId, appKey) : null;
        if (contact != null) {
            synchronized (mProfiles) {
                mProfiles.put(keyOf(userId, appKey), contact);
            }
        }
        for (IContactProfileUpdateListener listener : mProfileUpdateListeners) {
            listener.onProfileUpdate(userId, appKey);
        }
    }

    @Override
    public void clearContactInfoCache(String userId, String appKey) {
        synchronized (mProfiles) {
            mProfiles.remove(keyOf(userId, appKey));
        }
    }

    @Override
    public int getMsgRecFlagForContact(String userId, String appKey) {
        synchronized (mMsgRecFlags) {
            Integer flag = mMsgRecFlags.get(keyOf(userId, appKey));
            return flag == null ? 0 : flag;
        }
    }

    @Override
    public int getMsgRecFlagForContact(IYWContact contact) {
        return getMsgRecFlagForContact(contact.getUserId(), contact.getAppKey());
    }

    @Override
    public void setContactMsgRecType(IYWContact contact, int msgRecType, int timeout, IWxCallback callback) {
        synchronized (mMsgRecFlags) {
            mMsgRecFlags.put(keyOf(contact.getUserId(), contact.getAppKey()), msgRecType);
        }
        if (callback != null) {
            callback.onSuccess();
        }
    }
}
