package com.alibaba.mobileim;

/**
 * Hears the account's miscellaneous pushes: the login state of the same account on another
 * platform and the status of the customer service.
 */
public interface IYWMiscMsgListener {

    void onOtherPlatformLoginStateChange(int loginState, int platform, int errorMsg);

    void onEServiceStatusUpdate(byte status);
}
