package com.alibaba.tcms.track;

import com.alibaba.tcms.network.CommuType;

/**
 * Base facts of the push SDK that its tracked events carry: the current network.
 */
public class SdkBaseInfoHelper {

    private static final SdkBaseInfoHelper instance = new SdkBaseInfoHelper();

    private volatile CommuType network = CommuType.COMMU_NULL;

    public static SdkBaseInfoHelper getInstance() {
        return instance;
    }

    public void setNetwork(CommuType network) {
        this.network = network;
    }

    public CommuType getNetwork() {
        return network;
    }
}
