package com.alibaba.mobileim.gingko.model.tribe;

/**
 * The kinds of tribe: a tribe (a lasting group with its own settings) or a chatting group.
 * type is the number that stands for the kind in intents.
 */
public enum YWTribeType {
    CHATTING_TRIBE(0), CHATTING_GROUP(1);

    public final int type;

    YWTribeType(int type) {
        this.type = type;
    }
}
