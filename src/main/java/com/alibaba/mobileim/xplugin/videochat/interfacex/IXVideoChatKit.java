package com.alibaba.mobileim.xplugin.videochat.interfacex;

import android.content.Context;
import android.content.Intent;

/**
 * The screens of the video chat plug-in.
 */
public interface IXVideoChatKit {

    Intent getVideoChatActivity(Context context);

    Intent getVoiceChatActivityy(Context context);
}
