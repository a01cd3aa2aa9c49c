// Stand-in for the video chat screen of the video chat engine (native), which the app does not
// ship: it says video chat is not available and closes.
package com.alibaba.mobileim.ui.videochat;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.alibaba.sdk.android.R;

public class VideoChatActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toast.makeText(this, R.string.aliwx_video_chat_unavailable, Toast.LENGTH_SHORT).show();
        finish();
    }
}
