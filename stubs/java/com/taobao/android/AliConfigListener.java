// Stand-in for the maker's config library listener (AliConfigListener).
package com.taobao.android;

import java.util.Map;

public interface AliConfigListener {
    void onConfigUpdate(String namespace, Map<String, String> configs);
}
