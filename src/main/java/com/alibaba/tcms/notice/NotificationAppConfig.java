package com.alibaba.tcms.notice;

/**
 * The app's icon and sound for push notifications.
 */
public class NotificationAppConfig {

	public static int appIcon;

	public static int appNoticeSound;
}
