package com.alibaba.wukong.im;

import java.util.Map;

/**
 * How the push notification of a message looks: template and its parameters, sound, whether the
 * push is off, alert and message text.
 */
public class XPNInfo {
    public Map<String, String> params;
    public String sound;
    public Boolean isXpnOff;
    public String alertContent;
    public Integer templateId;
    public String msgText;
}
