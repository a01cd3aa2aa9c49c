// Stand-in for the Weex SDK's WXSDKEngine: keeps the modules registered by name.
package com.taobao.weex;

import com.taobao.weex.common.WXModule;

import java.util.HashMap;
import java.util.Map;

public class WXSDKEngine {
    private static final Map<String, Class<? extends WXModule>> MODULES = new HashMap<>();

    public static synchronized boolean registerModule(String name, Class<? extends WXModule> moduleClass) {
        MODULES.put(name, moduleClass);
        return true;
    }
}
