package com.alibaba.mobileim.channel.itf.mimsc;

/**
 * One contact's change of contact group, as the server notifies it.
 */
public class UserChggroup {
}
