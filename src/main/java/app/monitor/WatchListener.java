/*
 * Callback contract that receives state maps and returns string maps.
 */
package app.monitor;

import java.util.Map;

public interface WatchListener {

    void onWatch(Map<String, Object> state);

    Map<String, String> onListener(Map<String, Object> state);

    Map<String, String> onCatch();
}
