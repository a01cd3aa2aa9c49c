// Stand-in for the Weex SDK's JSCallback: answers a page's call.
package com.taobao.weex.bridge;

public interface JSCallback {
    void invoke(Object data);
}
