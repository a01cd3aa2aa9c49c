// Stand-in for the Orange remote-config SDK's OConfigListener: told when a namespace's values change.
package com.taobao.orange;

import java.util.Map;

public interface OConfigListener {
    void onConfigUpdate(String namespace, Map<String, String> args);
}
