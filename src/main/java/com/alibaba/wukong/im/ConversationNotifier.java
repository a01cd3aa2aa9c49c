/*
 * Fans out conversation events to two static listener registries. Change listeners hear per-field
 * updates, typing events and message clears; conversation listeners hear additions and removals.
 * Each notify method drops null or empty input, wraps a single conversation in a new one-element
 * list, and calls every registered listener in turn on the caller's thread. Both registries are
 * CopyOnWriteArrayLists, so each loop walks a snapshot and listeners may register or unregister
 * during dispatch without disturbing it. dispatchTyping is the one path that resolves
 * conversations through ServiceHub's cache and hands delivery to CallbackUtils.runOnUiThread.
 */
package com.alibaba.wukong.im;

import com.alibaba.wukong.CallbackUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConversationNotifier {

    /**
     * Listeners for field-level changes. add does not check for duplicates, so a listener
     * registered twice receives every event twice.
     */
    private static final List<ConversationChangeListener> changeListeners = new CopyOnWriteArrayList<ConversationChangeListener>();
    /**
     * Listeners for conversations being added or removed, filled through the synchronized
     * addListener and removeListener.
     */
    private static final List<ConversationListener> listeners = new CopyOnWriteArrayList<ConversationListener>();

    /**
     * Null is ignored. removeChangeListener removes a single occurrence of an equal listener, so a
     * listener added twice must be removed twice.
     */
    public static void addChangeListener(ConversationChangeListener listener) {
        if (listener == null) {
            return;
        }
        changeListeners.add(listener);
    }

    public static void removeChangeListener(ConversationChangeListener listener) {
        if (listener == null) {
            return;
        }
        changeListeners.remove(listener);
    }

    /**
     * The same one-element list instance is passed to every listener, so a listener that modifies
     * it changes what later listeners receive. A listener that throws stops delivery to the rest,
     * because there is no catch. The other single-conversation notify methods below follow this
     * same pattern.
     */
    public static void notifyTitleChanged(final Conversation conversation) {
        if (conversation == null) {
            return;
        }

        final ArrayList<Conversation> listParam = wrapInList(conversation);
        // The local name refers to the same copy-on-write list; the for-each loop takes its
        // snapshot when iteration starts, so listeners removed mid-loop are still called this
        // time.
        final List<ConversationChangeListener> listenersRef = changeListeners;
        for (ConversationChangeListener listener : listenersRef) {
            listener.onTitleChanged(listParam);
        }
    }

    public static void notifyStatusChanged(final Conversation conversation) {
        if (conversation == null) {
            return;
        }

        final ArrayList<Conversation> listParam = wrapInList(conversation);
        final List<ConversationChangeListener> listenersRef = changeListeners;
        for (ConversationChangeListener listener : listenersRef) {
            listener.onStatusChanged(listParam);
        }
    }

    public static void notifyLatestMessageChanged(final Conversation conversation) {
        if (conversation == null) {
            return;
        }

        final ArrayList<Conversation> listParam = wrapInList(conversation);
        final List<ConversationChangeListener> listenersRef = changeListeners;
        for (ConversationChangeListener listener : listenersRef) {
            listener.onLatestMessageChanged(listParam);
        }
    }

    public static void notifyUnreadCountChanged(final Conversation conversation) {
        if (conversation == null) {
            return;
        }

        final ArrayList<Conversation> listParam = wrapInList(conversation);
        final List<ConversationChangeListener> listenersRef = changeListeners;
        for (ConversationChangeListener listener : listenersRef) {
            listener.onUnreadCountChanged(listParam);
        }
    }

    public static void notifyDraftChanged(final Conversation conversation) {
        if (conversation == null) {
            return;
        }

        final ArrayList<Conversation> listParam = wrapInList(conversation);
        final List<ConversationChangeListener> listenersRef = changeListeners;
        for (ConversationChangeListener listener : listenersRef) {
            listener.onDraftChanged(listParam);
        }
    }

    public static void notifyAuthorityChanged(final Conversation conversation) {
        if (conversation == null) {
            return;
        }

        final ArrayList<Conversation> listParam = wrapInList(conversation);
        final List<ConversationChangeListener> listenersRef = changeListeners;
        for (ConversationChangeListener listener : listenersRef) {
            listener.onAuthorityChanged(listParam);
        }
    }

    public static void notifyTagChanged(final Conversation conversation) {
        if (conversation == null) {
            return;
        }

        final ArrayList<Conversation> listParam = wrapInList(conversation);
        final List<ConversationChangeListener> listenersRef = changeListeners;
        for (ConversationChangeListener listener : listenersRef) {
            listener.onTagChanged(listParam);
        }
    }

    public static void notifyExtensionChanged(final Conversation conversation) {
        if (conversation == null) {
            return;
        }

        final ArrayList<Conversation> listParam = wrapInList(conversation);
        final List<ConversationChangeListener> listenersRef = changeListeners;
        for (ConversationChangeListener listener : listenersRef) {
            listener.onExtensionChanged(listParam);
        }

    }

    public static void notifyLocalExtrasChanged(final Conversation conversation) {
        if (conversation == null) {
            return;
        }

        final ArrayList<Conversation> listParam = wrapInList(conversation);
        final List<ConversationChangeListener> listenersRef = changeListeners;
        for (ConversationChangeListener listener : listenersRef) {
            listener.onLocalExtrasChanged(listParam);
        }
    }

    public static void notifyNotificationChanged(final Conversation conversation) {
        if (conversation == null) {
            return;
        }

        final ArrayList<Conversation> listParam = wrapInList(conversation);
        final List<ConversationChangeListener> listenersRef = changeListeners;
        for (ConversationChangeListener listener : listenersRef) {
            listener.onNotificationChanged(listParam);
        }
    }

    public static void notifyTopChanged(final Conversation conversation) {
        if (conversation == null) {
            return;
        }

        final ArrayList<Conversation> listParam = wrapInList(conversation);
        final List<ConversationChangeListener> listenersRef = changeListeners;
        for (ConversationChangeListener listener : listenersRef) {
            listener.onTopChanged(listParam);
        }
    }

    public static void notifyMemberCountChanged(final Conversation conversation) {
        if (conversation == null) {
            return;
        }

        final ArrayList<Conversation> listParam = wrapInList(conversation);
        final List<ConversationChangeListener> listenersRef = changeListeners;
        for (ConversationChangeListener listener : listenersRef) {
            listener.onMemberCountChanged(listParam);
        }
    }

    /**
     * Builds a fresh mutable list for each notification, because every listener callback takes a
     * list, even for one conversation.
     */
    private static ArrayList<Conversation> wrapInList(final Conversation conversation) {
        ArrayList<Conversation> listParam = new ArrayList<Conversation>();
        listParam.add(conversation);
        return listParam;
    }

    public static void notifyClearMessage(final Conversation conversation) {
        if (conversation == null) {
            return;
        }

        final ArrayList<Conversation> listParam = wrapInList(conversation);
        final List<ConversationChangeListener> listenersRef = changeListeners;
        for (ConversationChangeListener listener : listenersRef) {
            listener.onClearMessage(listParam);
        }
    }

    public static void notifyPrivateExtensionChanged(final Conversation conversation) {
        if (conversation == null) {
            return;
        }

        final ArrayList<Conversation> listParam = wrapInList(conversation);
        final List<ConversationChangeListener> listenersRef = changeListeners;
        for (ConversationChangeListener listener : listenersRef) {
            listener.onPrivateExtensionChanged(listParam);
        }
    }

    public static void notifyAtMeStatusChanged(final Conversation conversation) {
        if (conversation == null) {
            return;
        }

        final ArrayList<Conversation> listParam = wrapInList(conversation);
        final List<ConversationChangeListener> listenersRef = changeListeners;
        for (ConversationChangeListener listener : listenersRef) {
            listener.onAtMeStatusChanged(listParam);
        }

    }

    /**
     * Synchronized on the class, unlike the change-listener methods; the copy-on-write list
     * already tolerates concurrent add and remove.
     */
    public static synchronized void addListener(ConversationListener listener) {
        if (listener == null) {
            return;
        }
        listeners.add(listener);
    }

    public static synchronized void removeListener(ConversationListener listener) {
        if (listener == null) {
            return;
        }
        listeners.remove(listener);
    }

    /**
     * Batch form: the caller's own list object is passed to every listener without copying, so a
     * batch of three conversations arrives as one call per listener. A null or empty list sends
     * nothing.
     */
    public static void notifyLatestMessageChangedList(final ArrayList<Conversation> listParam) {
        if (listParam == null || listParam.isEmpty()) {
            return;
        }

        final List<ConversationChangeListener> listenersRef = changeListeners;
        for (ConversationChangeListener listener : listenersRef) {
            listener.onLatestMessageChanged(listParam);
        }
    }

    public static void notifyUnreadCountChangedList(final ArrayList<Conversation> listParam) {
        if (listParam == null || listParam.isEmpty()) {
            return;
        }
        final List<ConversationChangeListener> listenersRef = changeListeners;
        for (ConversationChangeListener listener : listenersRef) {
            listener.onUnreadCountChanged(listParam);
        }
    }
    
    public static void notifyAtMeStatusChangedList(final ArrayList<Conversation> listParam) {
        if (listParam == null || listParam.isEmpty()) {
            return;
        }
        final List<ConversationChangeListener> listenersRef = changeListeners;
        for (ConversationChangeListener listener : listenersRef) {
            listener.onAtMeStatusChanged(listParam);
        }
    }
    

    /**
     * Additions and removals go to the separate listeners registry, never to the change listeners.
     */
    public static void notifyConversationAdded(final Conversation conversation) {
        if (conversation == null) {
            return;
        }
        final ArrayList<Conversation> listParam = wrapInList(conversation);
        final List<ConversationListener> listenersRef = listeners;
        for (ConversationListener listener : listenersRef) {
            listener.onAdded(listParam);
        }

    }

    public static void notifyConversationRemoved(final Conversation conversation) {
        if (conversation == null) {
            return;
        }

        final ArrayList<Conversation> listParam = wrapInList(conversation);
        final List<ConversationListener> listenersRef = listeners;
        for (ConversationListener listener : listenersRef) {
            listener.onRemoved(listParam);
        }
    }

    /**
     * Same fan-out as notifyConversationAdded, but with a list the caller built, which is handed
     * over without copying.
     */
    public static void notifyConversationAddedList(final ArrayList<Conversation> listParam) {
        if (listParam == null || listParam.isEmpty()) {
            return;
        }

        final List<ConversationListener> listenersRef = listeners;
        for (ConversationListener listener : listenersRef) {
            listener.onAdded(listParam);
        }
    }

    public static void notifyConversationRemovedList(final ArrayList<Conversation> listParam) {
        if (listParam == null || listParam.isEmpty()) {
            return;
        }

        final List<ConversationListener> listenersRef = listeners;
        for (ConversationListener listener : listenersRef) {
            listener.onRemoved(listParam);
        }
    }

    /**
     * For each item, item.name is used as the conversation id in the conversation cache lookup.
     * Null items and items whose conversation is not found are skipped, so an unknown id produces
     * no event.
     */
    public static void dispatchTyping(ExtensionList extensionList) {

        if (extensionList == null || extensionList.items == null) {
            return;
        }

        for (ExtensionItem item : extensionList.items) {
            if (item == null) {
                continue;
            }

            final Conversation conv = ServiceHub.getInstance().getConversationStore().getConversation(item.name);
            if (conv == null) {
                continue;
            }

            // role and status become the typing command and type, with -1 passed to
            // ImUtils.valueOrDefault as the fallback before fromValue.
            final Conversation.TypingCommand cmd = Conversation.TypingCommand.fromValue(ImUtils.valueOrDefault(item.role, -1));
            final Conversation.TypingType tt = Conversation.TypingType.fromValue(ImUtils.valueOrDefault(item.status, -1));
            // One runnable is posted per item, and the values it needs are final locals so it can
            // capture them. changeListeners is read when the runnable runs, so listeners added
            // between posting and running also get the event.
            CallbackUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (ConversationChangeListener listener : changeListeners) {
                        listener.onTypingEvent(conv, cmd, tt);
                    }
                }
            });
        }

    }

}
