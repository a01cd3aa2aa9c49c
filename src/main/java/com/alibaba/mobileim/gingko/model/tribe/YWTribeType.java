package com.alibaba.mobileim.gingko.model.tribe;

/**
 * The kinds of tribe: a tribe (a lasting group with its own settings) or a chatting group.
 */
public enum YWTribeType {
    CHATTING_TRIBE, CHATTING_GROUP
}
