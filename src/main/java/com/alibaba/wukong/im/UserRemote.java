/*
 * Fetches user profiles through the UserIService RPC client. Each returned UserModel becomes a
 * UserImpl via fromPayload before RPCRequestHandler passes it to the caller's callback.
 */
package com.alibaba.wukong.im;

import com.alibaba.wukong.Callback;
import com.alibaba.wukong.base.RPCRequestHandler;
import com.alibaba.wukong.idl.user.client.UserIService;
import com.selrovel.idl.client.ServiceFactory;

import java.util.ArrayList;
import java.util.List;

public class UserRemote {
    public void getUserProfile(final Long openId, final Callback<UserImpl> resultCallback) {
        // An openId of zero or below reports code "101002" on the calling thread and sends no
        // request.
        if (openId <= 0) {
            resultCallback.onException("101002", "101002openId is invalid");
            return;
        }

        final RPCRequestHandler<UserModel, UserImpl> rpcHandler
                = new RPCRequestHandler<UserModel, UserImpl>(resultCallback) {
            @Override
            public UserImpl convertDo(UserModel dto) {
                return UserImpl.fromPayload(dto);
            }
        };

        ServiceFactory.get(UserIService.class).getUserProfileByUid(openId, rpcHandler);
    }

    public void getUserProfiles(List<Long> openIds, final Callback<List<UserImpl>> resultCallback) {
        // A null or empty list fails the same way, with code "101002", rather than yielding an
        // empty result.
        if (openIds == null || openIds.size() == 0) {
            resultCallback.onException("101002", "101002openIds is null or empty");
            return;
        }

        final RPCRequestHandler<UserModelList, List<UserImpl>> rpcHandler
                = new RPCRequestHandler<UserModelList, List<UserImpl>>(resultCallback) {
            @Override
            public List<UserImpl> convertDo(UserModelList dto) {
                // A null response converts to null, and items fromPayload cannot convert are
                // dropped, so the list can be shorter than the ids asked for.
                if (dto == null) {
                    return null;
                }

                List<UserImpl> lst = new ArrayList<UserImpl>();
                for (UserModel item : dto.items) {
                    UserImpl user =  UserImpl.fromPayload(item);
                    if (user == null) {
                        continue;
                    }
                    lst.add(user);
                }

                return lst;
            }
        };

        ServiceFactory.get(UserIService.class).getUserProfileByUids(openIds, rpcHandler);
    }
}
