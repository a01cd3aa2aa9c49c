/*
 * Keeps two process-wide listener lists and passes message events to them synchronously on the
 * calling thread. Each notify method returns early on a null message or a null or empty list,
 * wraps a single message in a one-element list, and calls the matching callback on every
 * registered listener in the order they were added. Events about messages being added or removed
 * go to MessageListener. Changes to an existing message's attributes, status, send result or
 * recall go to MessageChangeListener. Registration is synchronized, while dispatch loops hold no
 * lock.
 */
package com.alibaba.wukong.im;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Message listener and message change listener notifier tool.
 * Call this to notify the listeners or add/remove listeners if listener interest on new messages.
 */
public class MessageNotifier {

    /**
     * CopyOnWriteArrayList gives each notify loop a snapshot taken when the loop starts, so a
     * listener that adds or removes listeners inside its callback changes only later dispatches
     * and causes no ConcurrentModificationException.
     */
    private static final List<MessageListener> messageListeners = new CopyOnWriteArrayList<MessageListener>();
    private static final List<MessageChangeListener> messageChangeListeners = new CopyOnWriteArrayList<MessageChangeListener>();

    /**
     * Add listener to receive new message added and removed notifications from all conversations.
     * <p/>
     * The listener can be removed by {@link #removeMessageListener(MessageListener)}.
     */
    public static synchronized void addMessageListener(MessageListener listener) {
        if (listener == null) {
            return;
        }

        // Nothing checks for duplicates, so a listener added twice is called twice for each event.
        messageListeners.add(listener);
    }

    /**
     * Remove the message listener added by {@link #addMessageListener(MessageListener)}.
     */
    public static synchronized void removeMessageListener(MessageListener listener) {
        if (listener == null) {
            return;
        }

        // List.remove drops only the first element equal to the argument, so a listener added
        // twice must be removed twice.
        messageListeners.remove(listener);
    }

    public static void notifyContentChanged(Message message) {
        if (message == null) {
            return;
        }

        // One list instance is shared by every listener in the loop, so a change one listener
        // makes to it is seen by the listeners called after it.
        ArrayList<Message> changed = wrapInList(message);

        for (MessageChangeListener listener : messageChangeListeners) {
            // The loop does not catch exceptions, so an exception thrown by one listener
            // propagates to the caller and the remaining listeners are not called for this event.
            listener.onContentChanged(changed);
        }
    }
    
    public static void notifyUnreadCountChanged(Message message) {
        if (message == null) {
            return;
        }

        ArrayList<Message> changed = wrapInList(message);

        for (MessageChangeListener listener : messageChangeListeners) {
            listener.onUnreadCountChanged(changed);
        }
    }
    
    public static void notifyExtensionChanged(Message message) {
        if (message == null) {
            return;
        }

        ArrayList<Message> changed = wrapInList(message);

        for (MessageChangeListener listener : messageChangeListeners) {
            listener.onExtensionChanged(changed);
        }
    }
    
    public static void notifyPrivateTagChanged(Message message) {
        if (message == null) {
            return;
        }

        ArrayList<Message> changed = wrapInList(message);

        for (MessageChangeListener listener : messageChangeListeners) {
            listener.onPrivateTagChanged(changed);
        }
    }

    public static void notifyPrivateExtensionChanged(Message message) {
        if (message == null) {
            return;
        }

        ArrayList<Message> changed = wrapInList(message);

        for (MessageChangeListener listener : messageChangeListeners) {
            listener.onPrivateExtensionChanged(changed);
        }
    }
    
    public static void notifyMessageRecalled(Message message) {
        if (message == null) {
            return;
        }

        ArrayList<Message> changed = wrapInList(message);

        for (MessageChangeListener listener : messageChangeListeners) {
            listener.onMessageRecalled(changed);
        }
    }

    public static void notifyLocalExtrasChanged(Message message) {
        if (message == null) {
            return;
        }

        ArrayList<Message> changed = wrapInList(message);

        for (MessageChangeListener listener : messageChangeListeners) {
            listener.onLocalExtrasChanged(changed);
        }
    }

    /**
     * MessageImpl.sendRemote calls this after a failed send, unless the error code is 101010, so
     * that listeners can show the message as OFFLINE.
     */
    public static void notifyStatusChanged(Message message) {
        if (message == null) {
            return;
        }

        ArrayList<Message> changed = wrapInList(message);

        for (MessageChangeListener listener : messageChangeListeners) {
            listener.onStatusChanged(changed);
        }
    }

    public static void notifyMessageSent(Message message) {
        if (message == null) {
            return;
        }

        ArrayList<Message> changed = wrapInList(message);

        for (MessageChangeListener listener : messageChangeListeners) {
            listener.onMessageSent(changed);
        }
    }

    /**
     * A fresh ArrayList is created on every call, so separate notifications never share a list.
     */
    private static ArrayList<Message> wrapInList(Message message) {
        ArrayList<Message> changed = new ArrayList<Message>();
        changed.add(message);
        return changed;
    }

    public static void notifyMessageAdded(Message message) {
        if (message == null) {
            return;
        }

        ArrayList<Message> changed = wrapInList(message);

        for (MessageListener listener : messageListeners) {
            // A single added message is always reported as DataType.NORMAL. Only
            // notifyMessagesAdded lets the caller choose a different data type.
            listener.onAdded(changed, MessageListener.DataType.NORMAL);
        }
    }

    public static void notifyMessageRemoved(Message message) {
        if (message == null) {
            return;
        }

        ArrayList<Message> changed = wrapInList(message);

        for (MessageListener listener : messageListeners) {
            listener.onRemoved(changed);
        }
    }
    
    public static void notifyMessagesRecalled(ArrayList<Message> messages) {
        // The caller's list is passed to listeners as it is, without a copy. Empty lists are
        // dropped here, so listeners never receive an empty batch.
        if (messages == null || messages.isEmpty()) {
            return;
        }

        for (MessageChangeListener listener : messageChangeListeners) {
            listener.onMessageRecalled(messages);
        }
    }

    public static void notifyMessagesAdded(ArrayList<Message> messages, MessageListener.DataType dataType) {
        if (messages == null || messages.isEmpty()) {
            return;
        }

        for (MessageListener listener : messageListeners) {
            // All listeners receive the same dataType that the caller supplied, with no check for
            // null.
            listener.onAdded(messages, dataType);
        }
    }

    public static void notifyMessagesRemoved(ArrayList<Message> messages) {
        if (messages == null || messages.isEmpty()) {
            return;
        }

        for (MessageListener listener : messageListeners) {
            listener.onRemoved(messages);
        }
    }
    
    /**
     * Add listener to receive message attribute update notifications from all conversations.
     * <p/>
     * The listener can be removed by {@link #removeMessageChangeListener(MessageChangeListener)}.
     */
    public static synchronized void addMessageChangeListener(MessageChangeListener listener) {
        if (listener == null) {
            return;
        }

        // This list is separate from messageListeners, so a type that implements both interfaces
        // must be registered through both add methods to receive both kinds of event.
        messageChangeListeners.add(listener);
    }
    
    /**
     * Remove the message change listener added by
     * {@link #addMessageChangeListener(MessageChangeListener)}.
     */
    public static synchronized void removeMessageChangeListener(MessageChangeListener listener) {
        if (listener == null) {
            return;
        }

        messageChangeListeners.remove(listener);
    }
}
