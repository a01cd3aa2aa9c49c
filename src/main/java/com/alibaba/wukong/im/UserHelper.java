/*
 * Keeps user profiles in the local UserCache in step with the server, reaching both through
 * ServiceHub. refreshUsers compares remote version numbers with local copies and pushes newer
 * profiles through updateUsers. fillMemberProfiles builds member objects from local users where it
 * can and fetches the rest in one server call. It reports to the caller before saving the fetched
 * users on the IM executor.
 */
package com.alibaba.wukong.im;

import com.alibaba.wukong.Callback;
import com.alibaba.wukong.utils.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * User related helper methods exposed to IM package.
 */
public class UserHelper {
    /**
     * Only the openId is filled, taken from the record; every other field keeps its default.
     */
    public static UserImpl toUser(OpenIdVersion record) {
        if (record == null) {
            return null;
        }

        UserImpl user = new UserImpl();
        user.mOpenId = Utils.longValue(record.openId);

        return user;
    }

    /**
     * Only users already held locally, in memory or in the database, are checked, so an unknown
     * openId never triggers a fetch. Server errors are ignored and no caller is told the outcome.
     */
    public static void refreshUsers(Collection<OpenIdVersion> remoteUsers) {
        if (remoteUsers == null || remoteUsers.isEmpty()) {
            return;
        }

        // collect the users whose version increased
        List<Long> needUpdate = new ArrayList<Long>();
        for (OpenIdVersion remoteUser : remoteUsers) {
            // An openId of 0 is skipped.
            long openId = Utils.longValue(remoteUser.openId);
            if (openId == 0) {
                continue;
            }

            UserImpl localUser = ServiceHub.getInstance().getUserCache().getUser(openId);
            if (localUser == null) {
                continue;
            }

            //the version increased, need update
            if (Utils.longValue(remoteUser.version) > localUser.mVer) {
                // Example: local mVer 3 with remote version 5 queues the id; an equal or lower
                // remote version is skipped.
                needUpdate.add(openId);
            }
        }

        if (!needUpdate.isEmpty()) {
            // fetch the profiles from server
            ServiceHub.getInstance().getUserRemote().getUserProfiles(needUpdate, new Callback<List<UserImpl>>() {
                @Override
                public void onProgress(List<UserImpl> data, int progress) {
                    //do nothing
                }

                @Override
                public void onSuccess(List<UserImpl> data) {
                    // updateUsers only changes rows that already exist, refreshes the memory cache
                    // and notifies listeners with the users that changed.
                    ServiceHub.getInstance().getUserCache().updateUsers(data);
                }

                @Override
                public void onException(String code, String reason) {}
            });
        }
    }

    /**
     * The callback gets null for empty input. Members with a null user are dropped. On success it
     * gets the local matches first, then the server's users in server order; any id the server
     * does not return is left out.
     */
    public static void fillMemberProfiles(final List<Member> tbmemberLst, boolean needCheckVersion, final Callback<List<Member>> resultCallback) {
        if (tbmemberLst == null || tbmemberLst.size() == 0) {
            if (resultCallback != null) {
                resultCallback.onSuccess(null);
            }
            return;
        }

        final List<Member> result= new ArrayList<Member>();
        // (1) try from memory cache
        final List<Long> dbOpenIds = new ArrayList<Long>();

        // openId -> roleType
        final Map<Long, Member.RoleType> roleByOpenId = new HashMap<Long, Member.RoleType>();
        for (Member member : tbmemberLst) {
            if (member == null || member.user() == null) {
                continue;
            }
            // When needCheckVersion is true, the later cast requires this user to be a UserImpl.
            User m = member.user();

            // query from the memory cache
            UserImpl user = ServiceHub.getInstance().getUserCache().getUser(m.getOpenId()); // from db or memory cache

            // use cache when the user exists locally and, if required, the version of user matches
            if ((user != null && (!needCheckVersion || (((UserImpl) m).mVer == user.mVer)))) {
                // found locally, use it
                MemberImpl memberDo = new MemberImpl();
                memberDo.userInfo = user;
                memberDo.role = member.roleType();
                result.add(memberDo);
            } else {
                dbOpenIds.add(m.getOpenId());
                // If the same openId appears twice, the later member's role wins and the id is
                // requested twice.
                roleByOpenId.put(m.getOpenId(), member.roleType());
            }
        }

        if (dbOpenIds.isEmpty()) {
            if (resultCallback != null) {
                resultCallback.onSuccess(result);
            }
            return;
        }

        // (2) try from server
        ServiceHub.getInstance().getUserRemote().getUserProfiles(dbOpenIds, new Callback<List<UserImpl>>() {
            @Override
            public void onProgress(List<UserImpl> data, int progress) {
                //do nothing
            }

            @Override
            public void onSuccess(final List<UserImpl> data) {
                // merge the db/store users
                for (UserImpl user : data) {
                    if (user == null) {
                        continue;
                    }

                    MemberImpl memberDo = new MemberImpl();
                    memberDo.userInfo = user;
                    // A server user whose id was never requested gets a null role.
                    memberDo.role = roleByOpenId.get(user.getOpenId());
                    result.add(memberDo);
                }

                if (resultCallback != null) {
                    resultCallback.onSuccess(result);
                }

                //async save the add users
                ImContext.getInstance().getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        // The save runs after the caller has been notified and on a separate
                        // executor, so the caller can see these users before the cache holds them.
                        ServiceHub.getInstance().getUserCache().mergeUsers(data);
                    }
                });
            }

            @Override
            public void onException(String code, String reason) {
                if (resultCallback != null) {
                    // On failure the local matches from step (1) are dropped and only the error is
                    // passed on.
                    resultCallback.onException(code, reason);
                }
            }
        });
    }
}
