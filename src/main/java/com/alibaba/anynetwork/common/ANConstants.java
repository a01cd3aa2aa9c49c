package com.alibaba.anynetwork.common;

/**
 * Switches of AnyNetwork.
 */
public class ANConstants {

    public static boolean DEBUG = false;
}
