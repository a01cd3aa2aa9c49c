package com.alibaba.mobileim.tribe.conversation.amp;

import com.alibaba.mobileim.gingko.model.tribe.YWTribe;

/**
 * A tribe of the AMP messaging platform: besides the kit's numeric tribe id it has the
 * platform's own tribe id, which is what a message is forwarded to.
 */
public abstract class AmpTribe implements YWTribe {

    public abstract String getAmpTribeId();
}
