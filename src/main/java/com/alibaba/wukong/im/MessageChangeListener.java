/*
 * Each callback gets the affected messages as a List, one method per kind of change; instances are
 * registered and dropped through addMessageChangeListener and removeMessageChangeListener of
 * MessageService.
 */
package com.alibaba.wukong.im;

import java.util.List;

/**
 * Told when stored messages change; every method does nothing unless overridden.
 */
public abstract class MessageChangeListener {
    public void onContentChanged(List<Message> messages) {
    }

    public void onExtensionChanged(List<Message> messages) {
    }

    public void onLocalExtrasChanged(List<Message> messages) {
    }

    public void onMessageRecalled(List<Message> messages) {
    }

    public void onMessageSent(List<Message> messages) {
    }

    public void onPrivateExtensionChanged(List<Message> messages) {
    }

    public void onPrivateTagChanged(List<Message> messages) {
    }

    public void onRemoved(List<Message> messages) {
    }

    public void onStatusChanged(List<Message> messages) {
    }

    public void onUnreadCountChanged(List<Message> messages) {
    }
}
