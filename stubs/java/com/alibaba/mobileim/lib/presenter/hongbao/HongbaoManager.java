// Stand-in for the IM kit's red packet (hongbao) payment service: there is no payment service
// in this build, so a red packet message cannot be sent again and the callback hears the error.
package com.alibaba.mobileim.lib.presenter.hongbao;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.lib.presenter.account.Account;

public class HongbaoManager {

    private static final int ERROR_NO_PAYMENT_SERVICE = -1;

    private static final HongbaoManager sInstance = new HongbaoManager();

    public static HongbaoManager getInstance() {
        return sInstance;
    }

    public void resendHongbaoMsg(Account account, YWMessage message, IWxCallback callback) {
        if (callback != null) {
            callback.onError(ERROR_NO_PAYMENT_SERVICE, "no red packet payment service");
        }
    }
}
