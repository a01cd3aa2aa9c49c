package com.alibaba.mobileim.gingko.presenter.associatinginput;

/**
 * Asks the server for the words associated with what the user types to a contact.
 */
public interface IAssociatingInputManager {

    void asyncRequest(String targetNick, String keyword);
}
