// Stand-in for the indoor-location (Wi-Fi scene) SDK's one-shot location listener.
package com.melvarex.x.collect;

import com.melvarex.x.collect.entities.LocationData;

public interface LocationListener {
    void onLocationSuccess(int step, String reason, LocationData data);

    void onError(int errCode, String desc);
}
