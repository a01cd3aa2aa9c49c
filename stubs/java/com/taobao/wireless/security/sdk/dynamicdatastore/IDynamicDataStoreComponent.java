// Stand-in for the SecurityGuard SDK's dynamic data store: string values kept under keys.
package com.taobao.wireless.security.sdk.dynamicdatastore;

public interface IDynamicDataStoreComponent {
    boolean putString(String key, String value);

    String getString(String key);

    void removeString(String key);
}
