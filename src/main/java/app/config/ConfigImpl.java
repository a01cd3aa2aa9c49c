/*
 * Maps AliConfigInterface calls onto an OrangeConfig instance. Reads pass straight through with a
 * debug log, and caller listeners are wrapped in ConfigListenerAdapter objects before they are
 * registered. Each caller listener keeps one adapter and a set of its namespaces, both guarded by
 * the listenerAdapters lock. The same adapter object is therefore given to OrangeConfig on
 * register and unregister, and both entries are dropped once no namespaces remain.
 */
package app.config;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.taobao.android.AliConfigInterface;
import com.taobao.android.AliConfigListener;
import com.taobao.orange.OrangeConfig;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 配置
 */
public class ConfigImpl implements AliConfigInterface {

    private static final String  TAG = "AliConfigImp";

    private final OrangeConfig orangeConfig;
    private final HashMap<AliConfigListener, ConfigListenerAdapter> listenerAdapters
            = new HashMap<>();
    /**
     * Namespaces each caller listener is currently registered for. Guarded by locking
     * listenerAdapters.
     */
    private final HashMap<AliConfigListener, Set<String>> listenerNamespaces = new HashMap<>();

    public ConfigImpl(OrangeConfig orangeConfig) {
        this.orangeConfig = orangeConfig;
    }

    /**
     * Shared instance bound to the OrangeConfig singleton; the public constructor accepts a
     * different OrangeConfig.
     */
    private static final ConfigImpl INSTANCE = new ConfigImpl(OrangeConfig.getInstance());

    public static ConfigImpl getInstance() {
        return INSTANCE;
    }

    @Override
    public String getConfig(@NonNull String namespace, @NonNull String key, @Nullable String defaultValue) {
        String ret;
        // TextUtils.isEmpty is true for a null or empty key, which selects the namespace's custom
        // config instead of a single key.
        if (TextUtils.isEmpty(key)) {
            ret = orangeConfig.getCustomConfig(namespace, defaultValue);
        } else {
            ret = orangeConfig.getConfig(namespace, key, defaultValue);
        }
        Log.d(TAG, "getConfig(" + namespace + ", " + key + ", " + defaultValue + ")=" + ret);
        return ret;
    }

    @Override
    public Map<String, String> getConfigs(@NonNull String namespace) {
        Map<String, String> ret = orangeConfig.getConfigs(namespace);
        Log.d(TAG, "getConfigs(" + namespace + ")=" + ret);
        return ret;
    }

    @Override
    public void registerListener(@NonNull String[] namespaces, @NonNull AliConfigListener listener) {
        synchronized (listenerAdapters) {
            // Repeat registrations reuse the existing adapter and add to its namespace set, where
            // duplicate names collapse.
            ConfigListenerAdapter adapter = listenerAdapters.get(listener);
            if (adapter == null) {
                adapter = new ConfigListenerAdapter(listener);
                listenerAdapters.put(listener, adapter);
                listenerNamespaces.put(listener, new HashSet<String>());
            }
            listenerNamespaces.get(listener).addAll(Arrays.asList(namespaces));
            orangeConfig.registerListener(namespaces, adapter, false);
            Log.d(TAG, "registerListener(" + Arrays.toString(namespaces) + ", " + listener + ")");
        }
    }

    @Override
    public void unregisterListener(@NonNull String[] namespaces, @NonNull AliConfigListener listener) {
        synchronized (listenerAdapters) {
            ConfigListenerAdapter adapter = listenerAdapters.get(listener);
            // Unknown listeners are ignored. Removing namespaces that were never registered
            // changes nothing, and both map entries go only once the set is empty.
            if (adapter != null) {
                orangeConfig.unregisterListener(namespaces, adapter);
                Set<String> registered = listenerNamespaces.get(listener);
                registered.removeAll(Arrays.asList(namespaces));
                if (registered.isEmpty()) {
                    listenerAdapters.remove(listener);
                    listenerNamespaces.remove(listener);
                }
                Log.d(TAG, "unregisterListener(" + Arrays.toString(namespaces) + ", " + listener + ")");
            }
        }
    }
}
