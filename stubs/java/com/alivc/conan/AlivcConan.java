// Stand-in for the Aliyun video SDKs' usage reporter (AlivcConan): there is no report server here,
// so it keeps the context and sends nothing.
package com.alivc.conan;

import android.content.Context;

public final class AlivcConan {
    private static Context sContext;

    private AlivcConan() {}

    public static void initSDKContext(Context context) {
        sContext = context.getApplicationContext();
    }
}
