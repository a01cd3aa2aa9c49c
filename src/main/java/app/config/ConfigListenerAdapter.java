/*
 * Wraps a caller's AliConfigListener so OrangeConfig can call it: each update is logged at debug
 * level and passed on with the same namespace and config map.
 */
package app.config;

import android.util.Log;

import com.taobao.android.AliConfigListener;
import com.taobao.orange.OConfigListener;

import java.util.Map;

/**
 * 配置更新监听
 */
public class ConfigListenerAdapter implements OConfigListener {

    private static final String TAG = "AliConfigListenerAdapterImpl";
    private final AliConfigListener listener;

    public ConfigListenerAdapter(AliConfigListener listener) {
        this.listener = listener;
    }

    @Override
    public void onConfigUpdate(String namespace, Map<String, String> configs) {
        Log.d(TAG, "onConfigUpdate(" + namespace + ", " + configs + ")");
        listener.onConfigUpdate(namespace, configs);
    }

}
