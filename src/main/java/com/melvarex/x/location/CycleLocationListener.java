/*
 * Receives periodic location results: a success with step, reason and data, or an error code and
 * message.
 */
package com.melvarex.x.location;

import com.melvarex.x.location.entities.LocationData;

/**
 * Answers to cycle (periodic) location.
 */
public interface CycleLocationListener {
    void onCycleError(int errCode, String errMsg);

    void onCycleLocationSuccess(int step, String reason, LocationData data);
}
