// Stand-in for the Weex SDK's WXModule: a native module pages call, with the page's instance.
package com.taobao.weex.common;

import com.taobao.weex.WXSDKInstance;

public class WXModule {
    public WXSDKInstance mWXSDKInstance;
}
