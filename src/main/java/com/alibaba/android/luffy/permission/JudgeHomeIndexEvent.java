/*
 * An empty EventBus message that LocationRequestActivity waits for before entering the home page.
 */
package com.alibaba.android.luffy.permission;

public class JudgeHomeIndexEvent {
    public JudgeHomeIndexEvent() {
    }
}
