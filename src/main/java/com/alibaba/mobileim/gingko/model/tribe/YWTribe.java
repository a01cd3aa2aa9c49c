package com.alibaba.mobileim.gingko.model.tribe;

/**
 * A tribe (group chat) of the account: its id, name, head picture and kind.
 */
public interface YWTribe {

    long getTribeId();

    String getTribeName();

    String getTribeIcon();

    YWTribeType getTribeType();
}
