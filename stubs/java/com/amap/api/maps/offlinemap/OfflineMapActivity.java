// Stand-in for the AMap SDK's OfflineMapActivity (the offline map download screen): there are no
// offline maps to fetch here, so it shows an empty screen.
package com.amap.api.maps.offlinemap;

import android.app.Activity;

public class OfflineMapActivity extends Activity {
    public void showScr() {
    }
}
