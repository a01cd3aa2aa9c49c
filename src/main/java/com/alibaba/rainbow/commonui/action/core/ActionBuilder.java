/*
 * Contract for payloads that wrap themselves in an action carrying the given action name.
 */
package com.alibaba.rainbow.commonui.action.core;

public interface ActionBuilder {

    BaseAction buildAction(String action);
}
