/*
 * Plain holder returning its public user and role fields through Member.
 */
package com.alibaba.wukong.im;

public class MemberImpl implements Member {

    public Member.RoleType role;
    public User userInfo;

    @Override
    public User user() {
        return userInfo;
    }

    @Override
    public RoleType roleType() {
        return role;
    }

}
