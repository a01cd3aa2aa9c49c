// Stand-in for the agoo push SDK's BaseNotifyClickActivity: the screen a push notification opens.
// It hands the intent it was started with to onMessage, as the SDK does after reading the push.
package com.taobao.agoo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class BaseNotifyClickActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            onMessage(intent);
        }
    }

    public void onMessage(Intent intent) {
    }
}
