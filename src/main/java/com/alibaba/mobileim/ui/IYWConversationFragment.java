package com.alibaba.mobileim.ui;

/**
 * The conversation list screen of the kit, as its advices see it once it is made.
 */
public interface IYWConversationFragment {
}
