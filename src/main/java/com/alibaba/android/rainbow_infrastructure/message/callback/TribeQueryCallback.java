/*
 * Reports two tribe lookups by tribeId, one for the member list and one for the tribe itself; each
 * has a success method and a failure method carrying an int code and error text.
 */
package com.alibaba.android.rainbow_infrastructure.message.callback;

import com.alibaba.android.rainbow_infrastructure.im.bean.IMTribe;
import com.alibaba.android.rainbow_infrastructure.im.bean.IMTribeMember;

import java.util.List;

public interface TribeQueryCallback {
    void queryTribeMembersSuccess(long tribeId, List<IMTribeMember> members);

    void queryTribeMembersFailed(long tribeId, int code, String error);

    void queryTribeSuccess(long tribeId, IMTribe tribe);

    void queryTribeFailed(long tribeId, int code, String error);
}
