package com.alibaba.mobileim;

import com.alibaba.mobileim.channel.event.IWxCallback;

/**
 * The feedback chat of the kit: the app key its feedback account lives under, and the callback
 * that FeedbackActvity tells once whether it could log in.
 */
public class FeedbackAPI {

    public static String sFeedbackAppkey;

    public static IWxCallback sActivityLoginCallback;

    public static String getFeedbackAppkey() {
        return sFeedbackAppkey;
    }
}
