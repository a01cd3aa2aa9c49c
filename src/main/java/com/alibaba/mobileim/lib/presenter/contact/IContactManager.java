package com.alibaba.mobileim.lib.presenter.contact;

/**
 * The kit's own contact list of an account.
 */
public interface IContactManager {

    /** Whether the user is a shop's shopping-guide (intelligent service) account. */
    boolean isShoppingGuide(String userId);
}
