package com.alibaba.mobileim.xplugin.tribe;

/**
 * A member @-mentioned in a tribe message.
 */
public class TribeAtMember {
}
