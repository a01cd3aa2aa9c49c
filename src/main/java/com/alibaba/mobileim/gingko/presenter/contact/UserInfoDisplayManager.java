/*
 * Picks the name to show for a member in a tribe chat by trying sources in a fixed order and
 * returning the first usable one: profile callbacks, then the names on the locally held contact,
 * then the tribe card nick, then a profile fetch, and finally the dnick. A lazily created
 * singleton holds a fallback contact service, set through init, which is used when the UserContext
 * or its IM core is null. At the local-contact and tribe-nick steps, a name equal to the dnick
 * counts as unusable, so the dnick is returned only as the last resort.
 */
package com.alibaba.mobileim.gingko.presenter.contact;

import android.text.TextUtils;

import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.IYWContactProfileCallback;
import com.alibaba.mobileim.contact.IYWContactService;
import com.alibaba.mobileim.contact.IYWCrossContactProfileCallback;
import com.alibaba.mobileim.contact.YWContactManager;
import com.alibaba.mobileim.contact.callback.IYWProfileCallbackEx;
import com.alibaba.mobileim.contact.callback.YWProfileCallbackParam;
import com.alibaba.mobileim.lib.model.contact.Contact;
import com.alibaba.mobileim.utility.IMBaseProfileUtil;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.mobileim.utils.YWDnickUtil;
import com.alibaba.wxlib.util.IMPrefsTools;
import com.alibaba.wxlib.util.SysUtil;

/**
 * 集中处理用户信息展示
 */

public class UserInfoDisplayManager {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    public static volatile UserInfoDisplayManager mInstance = null;
    public static UserInfoDisplayManager getInstance(){
        if(mInstance == null){
            synchronized (UserInfoDisplayManager.class){
                // The second check inside the lock stops two threads that both saw null from each
                // creating an instance.
                if(mInstance==null){
                    mInstance= new UserInfoDisplayManager();
                }
            }
        }
        return mInstance;
    }
    /**
     * Stays null until init is called; if it is null and no IM core is available, every contact
     * lookup is skipped and the name falls through to the tribe nick or the dnick.
     */
    private YWContactManagerImpl mBackupContactService;

    /**
     * @param userContext            当前用户的UserContext实例，用于获取云旺IMCore
     * @param tribeBaseNick          群名片
     * @param just_for_backup_header 为true时不再通过IMBaseProfileUtil拉取资料
     * @return 展示名
     */
    public String getTribeShowNameWhenTribeNickAvaliable(UserContext userContext,
                                                         String contactId,
                                                         String appKey,
                                                         String tribeBaseNick,
                                                         boolean just_for_backup_header) {
        // Uses an empty conversation id, so callbacks receive no conversation context.
        return getTribeShowNameWhenTribeNickAvaliable("",userContext, contactId, appKey, tribeBaseNick, just_for_backup_header);
    }

    public String getTribeShowNameWhenTribeNickAvaliable(String conversationId,
                                                         UserContext userContext,
                                                         String contactId,
                                                         String appKey,
                                                         String tribeBaseNick,
                                                         boolean just_for_backup_header) {
        String dnick = YWDnickUtil.getDnickIfCan(userContext.getLongUserId(),appKey, contactId);

        String mShowName = null;

        IYWContactService cs = (userContext != null && userContext.getIMCore() != null) ?
                userContext.getIMCore().getContactService() : mBackupContactService;

        if (cs != null) {
            IYWProfileCallbackEx iyProfileCallback = ((com.alibaba.mobileim.contact.YWContactManager)cs).getContactProfileCallbackEx();
            IYWContactProfileCallback iyDeveloperDefineProfileCallback = cs.getDeveloperDefineContactProfileCallback();
            IYWCrossContactProfileCallback iyDeveloperDefineCrossProfileCallback = cs.getDeveloperDefineCrossContactProfileCallback();
            YWProfileCallbackParam ywProfileCallbackParam = new YWProfileCallbackParam(contactId, appKey);
            ywProfileCallbackParam.flag = YWProfileCallbackParam.ProfileType.TribeChat;
            ywProfileCallbackParam.conversationId = conversationId;
            IYWContact ywCallbackContactInfo = null;

            if (iyProfileCallback != null) {
                ywCallbackContactInfo = iyProfileCallback.onFetchProfileInfo(ywProfileCallbackParam);
            }
            // The developer callback overwrites whatever the profile callback returned, even with
            // null, and the cross-app callback is asked only when the result is still null.
            if (iyDeveloperDefineProfileCallback != null) {
                ywCallbackContactInfo = iyDeveloperDefineProfileCallback.onFetchContactInfo(contactId);
            }
            if (ywCallbackContactInfo == null && iyDeveloperDefineCrossProfileCallback != null) {
                ywCallbackContactInfo = iyDeveloperDefineCrossProfileCallback.onFetchContactInfo(contactId, appKey);
            }
            if (ywCallbackContactInfo != null && !TextUtils.isEmpty(ywCallbackContactInfo.getShowName())) {
                // A show name that is just the contact id is rejected, so resolution moves on to
                // the local contact.
                if (!TextUtils.equals(ywCallbackContactInfo.getShowName(), contactId)) {
                    mShowName = ywCallbackContactInfo.getShowName();
                    return mShowName;
                }
            }
        }
        String profilenick = null;
        String headerimg = null;
        if (cs != null) {
            IYWContact c = cs.getWXIMContact(appKey, contactId);
            if (c instanceof Contact) {
                profilenick = ((Contact) c).getUserName();
                headerimg = ((Contact) c).getUserProfileName();

                // The user name wins outright; otherwise the profile name is kept only as a
                // candidate, used later if the tribe nick is not chosen.
                if (!TextUtils.isEmpty(profilenick) && !profilenick.equals(dnick)) {
                    mShowName = profilenick;
                    return mShowName;
                } else {
                    if (TextUtils.isEmpty(headerimg) || headerimg.equals(dnick)) {
                        profilenick = null;
                    } else {
                        profilenick = headerimg;
                    }
                }
            }
        }

        // Defaults to true when the preference was never saved, so tribe nicks are shown by
        // default.
        boolean showGroupNicknames = IMPrefsTools.getBooleanPrefs(SysUtil.getApplication(),
                "showTribeMemberNick", true);
        // For example, with tribeBaseNick "Tom" and dnick "Tom" this branch is skipped and the
        // profile-name candidate, a fetched profile or the dnick is used instead.
        if (showGroupNicknames && !TextUtils.isEmpty(tribeBaseNick) && !TextUtils.equals(tribeBaseNick, dnick)) {
            mShowName = tribeBaseNick;
        } else {
            if (!TextUtils.isEmpty(profilenick)) {
                mShowName = profilenick;
            } else {
                // When just_for_backup_header is true, no profile fetch is made and the dnick is
                // returned directly.
                if (!just_for_backup_header && cs != null) {
                    YWProfileCallbackParam profileParam = new YWProfileCallbackParam(contactId, appKey,
                            YWProfileCallbackParam.ProfileType.TribeChat);
                    profileParam.conversationId = conversationId;
                    IYWContact iywContact = IMBaseProfileUtil.getContactProfileInfoEx(cs, profileParam);
                    if (iywContact != null && !TextUtils.isEmpty(iywContact.getShowName())) {
                        mShowName = iywContact.getShowName();
                        return mShowName;
                    }
                }
                mShowName = dnick;
            }
        }
        return mShowName;
    }


    /**
     * Must be called before a lookup can fall back to this service; the appKey argument is not
     * stored.
     */
    public void init(YWContactManagerImpl backupContactService, String appKey) {
        this.mBackupContactService = backupContactService;
    }
}
