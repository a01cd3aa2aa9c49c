/*
 * Process-wide mutable settings: a monitoring switch, on by default, and a user nick.
 */
package com.alibaba.wxlib.thread.threadpool.monitor;

/**
 * 线程池监控的开关
 *
 */
public class ThreadPoolMonitorSwitch {

    public static boolean sMonitorSwitch = true;

    public static String userNick;

}
