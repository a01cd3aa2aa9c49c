package com.alibaba.mobileim.lib.presenter.conversation;

/**
 * Hears that a batch of cloud messages was written into the local store.
 */
public interface IBatchCloudMessageListener {

    void onFinished();
}
