package com.alibaba.mobileim.lib.model.message;

import com.alibaba.mobileim.gingko.model.message.template.BaseTemplateMsg;

import java.util.HashMap;
import java.util.Map;

/**
 * A template message: a card of the template that tmpid names, with its raw template (tmp), its
 * parsed body, where it sits in the chat (layout "side", "center" or "fullscreen", wd the width
 * as a share of the screen), its bubble backgrounds, extra values and a tip under it.
 */
public class TemplateMessage extends Message {

    private static final long serialVersionUID = 1L;

    private int tmpid;
    private String tmp;
    private BaseTemplateMsg templateMsg;
    private String layout;
    private double wd;
    private String bgLeft;
    private String bgRight;
    private String bgCenter;
    private String extraTips;
    private Map<String, String> extraValues = new HashMap<String, String>();

    public int getTmpid() {
        return tmpid;
    }

    public String getTmp() {
        return tmp;
    }

    public BaseTemplateMsg getTemplateMsg() {
        return templateMsg;
    }

    public String getLayout() {
        return layout;
    }

    public double getWd() {
        return wd;
    }

    public void setWd(double wd) {
        this.wd = wd;
    }

    public String getBgLeft() {
        return bgLeft;
    }

    public String getBgRight() {
        return bgRight;
    }

    public String getBgCenter() {
        return bgCenter;
    }

    public String getExtraTips() {
        return extraTips;
    }

    public void setExtraTips(String extraTips) {
        this.extraTips = extraTips;
    }

    public String getExtraValue(String key) {
        return extraValues.get(key);
    }
}
