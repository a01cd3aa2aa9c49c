package com.alibaba.mobileim.contact;

import com.alibaba.mobileim.channel.event.IWxCallback;

import java.util.List;

/**
 * The contacts of the logged-in account: profiles (name and avatar) and the app's hooks for
 * showing them.
 */
public interface IYWContactService {

    /** The profile known for the user, or null when none is known yet. */
    IYWContact getContactProfileInfo(String userId, String appKey);

    /** Fetches the profiles of the users; onSuccess gets the list of YWProfileInfo. */
    void fetchUserProfiles(List<String> userIds, IWxCallback callback);

    void setContactHeadClickListener(IYWContactHeadClickListener listener);

    void setCrossContactProfileCallback(IYWCrossContactProfileCallback callback);

    /** Tells the kit that the user's profile changed, so it asks the profile callback again. */
    void notifyContactProfileUpdate(String userId, String appKey);
}
