/*
 * Receives tribe membership and info events, each with the IMTribe and, where a member is
 * involved, the IMTribeMember. The quit, removal and destruction handlers return a boolean to
 * their caller, and the rest return nothing.
 */
package com.alibaba.android.rainbow_infrastructure.message.callback;

import com.alibaba.android.rainbow_infrastructure.im.bean.IMTribe;
import com.alibaba.android.rainbow_infrastructure.im.bean.IMTribeMember;

public interface TribeEventListener {
    void onInvite(IMTribe tribe, IMTribeMember member);

    void onUserJoin(IMTribe tribe, IMTribeMember member);

    boolean onUserQuit(IMTribe tribe, IMTribeMember member);

    boolean onTribeDestroyed(IMTribe tribe);

    void onTribeInfoUpdated(IMTribe tribe);

    boolean onUserRemoved(IMTribe tribe, IMTribeMember member);

    void onTribeRoleChanged(IMTribe tribe, IMTribeMember member);

    void onTribeManagerChanged(IMTribe tribe, IMTribeMember member);
}
