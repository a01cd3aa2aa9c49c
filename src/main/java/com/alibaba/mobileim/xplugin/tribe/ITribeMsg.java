package com.alibaba.mobileim.xplugin.tribe;

/**
 * A tribe message: whether and how it @-mentions, and whether the mention was read.
 */
public interface ITribeMsg {

    int getAtFlag();

    boolean isAtMsgHasRead();
}
