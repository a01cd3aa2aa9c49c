package com.alibaba.mobileim.conversation;

/**
 * A message sender whose sends may be held back by the server's auth check; the listeners hear
 * of it.
 */
public interface YWSecurityMessageSender extends YWMessageSender {

    void addSecurityListener(IYWSecurityListener listener);

    void removeSecurityListener(IYWSecurityListener listener);
}
