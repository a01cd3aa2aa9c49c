package com.alibaba.mobileim.kit;

/**
 * The conversation list of an account that is not an open (app key) account; it lists and
 * opens conversations as the open account's list does.
 */
public class TBConversationFragment extends OpenConversationFragment {
}
