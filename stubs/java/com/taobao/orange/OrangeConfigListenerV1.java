// Stand-in for the Orange remote-config SDK's OrangeConfigListenerV1: the older listener form.
package com.taobao.orange;

public interface OrangeConfigListenerV1 {
    void onConfigUpdate(String namespace, boolean fromCache);
}
