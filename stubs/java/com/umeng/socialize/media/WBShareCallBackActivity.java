// Stand-in for the Umeng share SDK's WBShareCallBackActivity: the screen the Weibo app returns a
// share to. No Weibo share is made here, so it has nothing to deliver and closes.
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

public class WBShareCallBackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
