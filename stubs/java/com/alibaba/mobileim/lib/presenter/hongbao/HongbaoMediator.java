// Stand-in for the IM kit's red packet (hongbao) screens: there is no payment service in this
// build, so a click on a red packet card opens nothing and the back key is left to the screen.
package com.alibaba.mobileim.lib.presenter.hongbao;

import android.app.Activity;
import android.view.ViewGroup;

import com.alibaba.mobileim.utility.UserContext;

public class HongbaoMediator {

    public void handleHongbaoClick(ViewGroup container, String senderId, String hongbaoId, String note,
            int hongbaoType, int hongbaoSubType, Activity activity, UserContext userContext, String pageName) {
    }

    public boolean onBackPressed() {
        return false;
    }
}
