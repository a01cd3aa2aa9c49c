/*
 * Final step of getTribeMembers. It receives the member list requested by TribeMembersLoader,
 * converts each Member with RBMessageConverter, and reports the result under the loader's tribe id
 * to the TribeQueryCallback the loader holds.
 */
package com.alibaba.android.rainbow_infrastructure.contact;

import com.alibaba.android.rainbow_infrastructure.im.convert.RBMessageConverter;
import com.alibaba.android.rainbow_infrastructure.im.bean.IMTribeMember;
import com.alibaba.wukong.Callback;
import com.alibaba.wukong.im.Member;

import java.util.ArrayList;
import java.util.List;

class MemberListCallback implements Callback<List<Member>> {

    final TribeMembersLoader loader;
    MemberListCallback(TribeMembersLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onException(String s, String s1) {
        loader.callback.queryTribeMembersFailed(loader.tribeId, 0, s + ", " + s1);
    }

    @Override
    public void onSuccess(List<Member> members) {
        // A null list is reported as a failure with code 0 and an empty message; an empty list is
        // a success with no members.
        if(members == null) {
            loader.callback.queryTribeMembersFailed(loader.tribeId, 0, "");
            return;
        }
        List<IMTribeMember> memberList = new ArrayList<>();
        for(int i = 0; i < members.size(); i++) {
            memberList.add(RBMessageConverter.transformTribeMember(members.get(i)));
        }
        loader.callback.queryTribeMembersSuccess(loader.tribeId, memberList);

    }

    @Override
    public void onProgress(List<Member> members, int i) {

    }
}
