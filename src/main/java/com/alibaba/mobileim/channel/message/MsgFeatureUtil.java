package com.alibaba.mobileim.channel.message;

/**
 * Reads the features a message carries in its extra info: "noLastRct" set to "1" marks a message
 * that must not become the conversation's latest content (e.g. a recall notice).
 */
public class MsgFeatureUtil {

    public static boolean isNoLastRct(IMsg msg) {
        if (msg == null || msg.getMsgExInfo() == null) {
            return false;
        }
        return "1".equals(msg.getMsgExInfo().get("noLastRct"));
    }
}
