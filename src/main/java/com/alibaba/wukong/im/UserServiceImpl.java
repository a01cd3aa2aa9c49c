/*
 * Implements the public user API as a singleton. Each call checks its arguments and the login,
 * then runs on the IM RPC executor through ThreadTask. Reads go to UserCache first. getUser and
 * listUsers ask UserRemote for ids not held locally, and in onAfterRpc they merge the fetched
 * profiles into the cache before the result is returned. Listener registration goes straight to
 * UserNotifier.
 */
package com.alibaba.wukong.im;

import com.alibaba.wukong.Callback;
import com.alibaba.wukong.CallbackUtils;
import com.alibaba.wukong.analytics.TraceLogger;
import com.alibaba.wukong.base.ThreadTask;

import java.util.ArrayList;
import java.util.List;

public class UserServiceImpl implements UserService{

    /**
     * Class initialization creates the instance on the first getInstance call and guarantees it is
     * built only once.
     */
    static class InstanceHolder {
        public static UserServiceImpl INSTANCE = new UserServiceImpl();
    }

    public static UserService getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public void addUserListener(UserListener listener) {
        UserNotifier.addListener(listener);
    }

    @Override
    public void getLocalUser(final Callback<User> resultCallback, final Long openId) {
        // Invalid ids report "101002" before the login check, and no task is started.
        if (openId == null || openId <= 0) {
            TraceLogger.e("[User] getLocalUser openId is invalid");
            CallbackUtils.onException(resultCallback, "101002", "PARAMETER_ERR invalid openId");
            return;
        }

        if (!IMUtil.checkLogin(resultCallback)) {
            return;
        }

        // async execute
        new ThreadTask<Void, UserImpl>(resultCallback, false, ImContext.getInstance().getRpcExecutor()) {
            @Override
            public void onExecuteRpc(Void aVoid, Callback<UserImpl> callback) {
                // A user found in neither memory nor the database gives null, and that null is
                // still reported as success.
                UserImpl u = ServiceHub.getInstance().getUserCache().getUser(openId);

                TraceLogger.i("[User] getLocalUser %s", u == null ? null : u.getOpenId());
                CallbackUtils.onSuccess(resultCallback, u);
            }
        }.start();
    }

    @Override
    public void getUser(final Callback<User> resultCallback, final Long openId) {
        if (openId == null || openId <= 0) {
            CallbackUtils.onException(resultCallback, "101002", "PARAMETER_ERR invalid openId");
            return;
        }

        TraceLogger.i("[User] getUser " + openId);

        if (!IMUtil.checkLogin(resultCallback)) {
            return;
        }

        // async execute
        new ThreadTask<Void, UserImpl>(resultCallback, true, ImContext.getInstance().getRpcExecutor()) {
            @Override
            public void onExecuteRpc(Void aVoid, Callback<UserImpl> callback) {
                // A local hit reports straight to resultCallback and returns, so the server call
                // and the save in onAfterRpc happen only for users not found locally.
                UserImpl user = ServiceHub.getInstance().getUserCache().getUser(openId);
                if (user != null) {
                    TraceLogger.i("[User] getUser profile from local");
                    CallbackUtils.onSuccess(resultCallback, user);
                    return;
                }

                // The task's callback is passed on, so the server's answer comes back through
                // onAfterRpc.
                ServiceHub.getInstance().getUserRemote().getUserProfile(openId, callback);
            }

            @Override
            public RPCResult onAfterRpc(RPCResult result) {
                // save to local
                if (result.mIsSuccess && result.mRpcResult != null) {
                    // mergeUser writes the profile to the database and the memory cache and
                    // notifies listeners before the result moves on.
                    ServiceHub.getInstance().getUserCache().mergeUser(result.mRpcResult);
                }
                return result;
            }
        }.start();
    }

    @Override
    public void listLocalUsers(final Callback<List<User>> resultCallback, final List<Long> openIds) {
        if (openIds == null || openIds.isEmpty()) {
            TraceLogger.w("[User] listLocalUsers openIds is empty");
            CallbackUtils.onException(resultCallback, "101002", "PARAMETER_ERR openIds is empty");
            return;
        }

        if (!IMUtil.checkLogin(resultCallback)) {
            return;
        }

        // The adapter wraps the caller's callback for the task. onExecuteRpc copies the
        // List<UserImpl> into a List<User> itself and reports to the caller directly.
        IMUtil.ListCallbackAdapter resultCallbackTmp = new IMUtil.ListCallbackAdapter(resultCallback);
        new ThreadTask<Void, List<UserImpl>>(resultCallbackTmp, false, ImContext.getInstance().getRpcExecutor()) {
            @Override
            public void onExecuteRpc(Void aVoid, Callback<List<UserImpl>> callback) {
                List<UserImpl> users = ServiceHub.getInstance().getUserCache().listUsers(openIds);
                TraceLogger.i("[User] listLocalUsers, size=%d", users == null ? 0 : users.size());

                if (users == null) {
                    CallbackUtils.onSuccess(resultCallback, null);
                } else {
                    List<User> userLst = new ArrayList<User>();
                    userLst.addAll(users);

                    CallbackUtils.onSuccess(resultCallback, userLst);
                }
            }
        }.start();
    }

    @Override
    public void listUsers(final Callback<List<User>> resultCallback, final List<Long> openIds) {
        if (openIds == null || openIds.isEmpty()) {
            TraceLogger.w("[User] listUsers openIds is empty");
            CallbackUtils.onException(resultCallback, "101002", "PARAMETER_ERR openIds is empty");
            return;
        }

        TraceLogger.i("[User] listUsers size=" + openIds.size());

        if (!IMUtil.checkLogin(resultCallback)) {
            return;
        }

        // Working copy, so removing found ids never changes the caller's list. onAfterRpc also
        // reads foundUsers and remainOpenIds.
        final List<Long> remainOpenIds = new ArrayList<Long>(openIds);
        final List<UserImpl> foundUsers = new ArrayList<UserImpl>();

        IMUtil.ListCallbackAdapter resultCallbackTmp = new IMUtil.ListCallbackAdapter(resultCallback);

        // async execute
        new ThreadTask<Void, List<UserImpl>>(resultCallbackTmp, true, ImContext.getInstance().getRpcExecutor()) {
            @Override
            public void onExecuteRpc(Void aVoid, Callback<List<UserImpl>> callback) {
                // get from local
                List<UserImpl> users = ServiceHub.getInstance().getUserCache().listUsers(remainOpenIds);

                // merge into result
                int count = remainOpenIds.size();
                // count is the number of requested ids before any removal, and each found user
                // removes its first matching id by value. Example: ids [1, 2, 3] with 1 and 3 held
                // locally give count 3, two found, and [2] left for the server.
                for (UserImpl user : users) {
                    if (user != null) {
                        foundUsers.add(user);
                        remainOpenIds.remove(Long.valueOf(user.mOpenId));
                    }
                }

                // All ids found locally means success without a server call.
                if (foundUsers.size() == count) {
                    List<User> userLst = new ArrayList<User>();
                    userLst.addAll(foundUsers);
                    CallbackUtils.onSuccess(resultCallback, userLst);
                    TraceLogger.i("[User] listUsers local data with profile, size=%d", userLst.size());
                    return;
                }

                ServiceHub.getInstance().getUserRemote().getUserProfiles(remainOpenIds, callback);
            }

            @Override
            public RPCResult onAfterRpc(RPCResult result) {
                // save to local
                if (result.mIsSuccess) {
                    // The fetched users are merged, then every requested id is read again from the
                    // cache, so the result combines local and fetched users.
                    ServiceHub.getInstance().getUserCache().mergeUsers(result.mRpcResult);
                    // query again to combine local & remote data
                    result.mRpcResult = ServiceHub.getInstance().getUserCache().listUsers(openIds);
                } else if (!foundUsers.isEmpty()) {
                    // set found users as result
                    result.mIsSuccess = true;
                    // A failed server call becomes a success that holds only the local users; with
                    // none found locally the failure passes through.
                    result.mRpcResult = foundUsers;
                }

                return result;
            }
        }.start();
    }

    @Override
    public void removeUserListener(UserListener listener) {
        UserNotifier.removeListener(listener);
    }

    /**
     * The private constructor leaves InstanceHolder.INSTANCE as the only instance.
     */
    private UserServiceImpl() {}

}
