package com.alibaba.mobileim.lib.presenter.conversation;

/**
 * Whether an AMP conversation reminds of new messages; only AMP conversations keep it.
 */
public interface IAMPFeature {

    boolean getIsAmpRemind();

    void setIsAmpRemind(boolean remind);
}
