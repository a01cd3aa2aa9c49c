package com.alibaba.tcms.client;

import android.os.Bundle;

/**
 * Hears the result the push service sends back for a call.
 */
public interface LocalReceiver {

	void onReceiveResult(int resultCode, Bundle resultData);
}
