/*
 * Keeps a static list of UserListener objects and passes added and changed users to each one on
 * the thread that calls notify.
 */
package com.alibaba.wukong.im;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UserNotifier {
    /**
     * The copy-on-write list lets the notify methods iterate without locking while listeners come
     * and go; a listener added twice is called twice.
     */
    private final static List<UserListener> listeners = new CopyOnWriteArrayList<UserListener>();

    public synchronized static void addListener(UserListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public synchronized static void removeListener(UserListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Null or empty lists notify no listener.
     */
    public static void notifyChanged(ArrayList<User> cclst) {
        if (cclst == null || cclst.isEmpty()) {
            return;
        }

        for (UserListener listener : listeners) {
            listener.onChanged(cclst);
        }
    }

    /**
     * The single user is wrapped in a one-element list so listeners always receive a list.
     */
    public static void notifyUserAdded(User user) {
        if (user == null) {
            return;
        }

        ArrayList<User> users = new ArrayList<User>();
        users.add(user);

        for (UserListener listener : listeners) {
            listener.onAdded(users);
        }
    }

    public static void notifyUsersAdded(ArrayList<User> users) {
        if (users == null || users.isEmpty()) {
            return;
        }

        for (UserListener listener : listeners) {
            listener.onAdded(users);
        }
    }

}
