// Stand-in for the agoo push SDK's TaobaoRegister. clickMessage reports a notification click to the
// push server; there is none here, so it sends nothing.
package com.taobao.agoo;

import android.content.Context;

public class TaobaoRegister {

    public static void clickMessage(Context context, String messageId, String extData) {
    }
}
