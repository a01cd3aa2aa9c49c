package com.alibaba.tcms.network;

/**
 * Hears that the data network changed.
 */
public interface NetworkChangedListener {

    void changeNetwork(CommuType commuType);
}
