package com.alibaba.mobileim.xplugin.tribe.interfacex;

import android.content.Context;
import android.content.Intent;

/**
 * The tribe plugin's screens.
 */
public interface IXTribeKit {

    /** The screen that picks members of a tribe (the tribe id goes in as the "tribeId" extra). */
    Intent getSelectTribeMemberActivity(Context context);
}
