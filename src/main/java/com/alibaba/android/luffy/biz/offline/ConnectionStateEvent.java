package com.alibaba.android.luffy.biz.offline;

/**
 * 联网状态改变事件
 */

public class ConnectionStateEvent {

}
