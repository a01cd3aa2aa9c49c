package com.alibaba.android.luffy;

import android.content.Intent;

import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.media.m;

/**
 * Forwards every activity result to UMShareAPI after the superclass handles it.
 */
public class WBShareActivity extends m {
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
