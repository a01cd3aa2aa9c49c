// Stand-in for the maker's config library interface (AliConfigInterface) that app.config.ConfigImpl
// implements on top of the Orange config client.
package com.taobao.android;

import java.util.Map;

public interface AliConfigInterface {
    String getConfig(String namespace, String key, String defaultValue);

    Map<String, String> getConfigs(String namespace);

    void registerListener(String[] namespaces, AliConfigListener listener);

    void unregisterListener(String[] namespaces, AliConfigListener listener);
}
