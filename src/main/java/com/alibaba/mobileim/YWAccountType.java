package com.alibaba.mobileim;

/**
 * The kind of account a kit screen serves; the value goes into intents and bundles.
 */
public enum YWAccountType {
    open;

    public int getValue() {
        return ordinal();
    }
}
