/*
 * Routes each pushed command to at most one listener, looked up by command name in a lazily
 * created static map.
 */
package com.alibaba.wukong.auth;

import com.alibaba.wukong.push.Command;
import com.alibaba.wukong.push.CommandListener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CommandDispatcher {
    private static Map<String, CommandListener> listeners; // key: command name

    public static void registerListener(CommandListener listener) {
        // Creates the map even when the listener is null. ConcurrentHashMap rejects null keys, so
        // a listener whose getName returns null throws NullPointerException at the put.
        ensureListeners();

        if (listener == null)
            return;

        // A later listener with the same name replaces the earlier one.
        listeners.put(listener.getName(), listener);
    }

    public static void unregisterListener(CommandListener listener) {
        if (listener != null && listeners != null)
            listeners.remove(listener.getName());
    }

    private static synchronized void ensureListeners() {
        if (listeners == null)
            listeners = new ConcurrentHashMap<String, CommandListener>();
    }

    public static void dispatchCommand(Command command) {
        // No-op before any registration, for a null command, and for a name with no listener.
        if (listeners == null || command == null)
            return;

        CommandListener listener = listeners.get(command.name);
        if (listener == null)
            return;

        listener.onReceived(command);
    }

}
