// Stand-in for the indoor-location (Wi-Fi scene) SDK's periodic location listener.
package com.melvarex.x.collect;

import com.melvarex.x.collect.entities.LocationData;

public interface CycleLocationListener {
    void onCycleError(int errCode, String errMsg);

    void onCycleLocationSuccess(int step, String reason, LocationData data);
}
