package com.alibaba.wukong.im;

import com.alibaba.wukong.Callback;

import java.util.List;

/**
 * User profiles: local ones from the store, others fetched from the server.
 */
public interface UserService {
    void addUserListener(UserListener listener);

    void getLocalUser(Callback<User> resultCallback, Long openId);

    void getUser(Callback<User> resultCallback, Long openId);

    void listLocalUsers(Callback<List<User>> resultCallback, List<Long> openIds);

    void listUsers(Callback<List<User>> resultCallback, List<Long> openIds);

    void removeUserListener(UserListener listener);
}
