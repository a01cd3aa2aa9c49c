/*
 * Camera pushes reuse the base intent and set main view item 1; when the base falls back to home
 * it returns a copy, so this extra stays on this notification only.
 */
package com.alibaba.android.luffy.push.handler;

import android.content.Intent;

import com.alibaba.android.luffy.push.model.PushDataBean;

public class CameraHandler extends PushHandler {

    public CameraHandler(int baseRequestCode) {
        super(baseRequestCode);
    }


    @Override
    public Intent getIntent(PushDataBean dataBean) {
        Intent intent = super.getIntent(dataBean);
        intent.putExtra("extra_push_main_view_item", 1);
        return intent;
    }
}
