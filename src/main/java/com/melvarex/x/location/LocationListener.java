package com.melvarex.x.location;

import com.melvarex.x.location.entities.LocationData;

/**
 * Answers to on-demand location (scene recognition), on the Handler given to the request.
 */
public interface LocationListener {
    void onLocationSuccess(int step, String reason, LocationData data);

    void onError(int errCode, String desc);
}
