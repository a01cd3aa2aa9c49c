/*
 * Custom message body that adds two int flags, both 0 by default, and an untyped tips object; it
 * keeps the base content accessors, so its content starts as the empty string.
 */
package com.alibaba.android.rainbow_infrastructure.im.bean;

public class RBCustomMsgBody extends RBMessageBody {
    private int transparentFlag = 0;
    private int customType = 0;
    private Object tips;

    public int getCustomType() {
        return this.customType;
    }

    public Object getTips() {
        return this.tips;
    }

    public int getTransparentFlag() {
        return this.transparentFlag;
    }

    public void setCustomType(int customType) {
        this.customType = customType;
    }

    public void setTips(Object packet) {
        this.tips = packet;
    }

    public void setTransparentFlag(int transparentFlag) {
        this.transparentFlag = transparentFlag;
    }
}
