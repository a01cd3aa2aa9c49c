/*
 * Holds a chat background image URL, the time it was last updated and how long it stays valid, and
 * checks whether it is still within that period using the server time kept by SelfHelpMenuCache.
 */
package com.alibaba.mobileim.gingko.presenter.chatbackground;

import com.alibaba.mobileim.gingko.presenter.selfhelpmenu.SelfHelpMenuCache;

/**
 * 聊天背景实体
 *
 */
public class ChatBackground {
    private String imageUrl;
    private long lastUpdateTime;
    private long intervalTime;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public long getIntervalTime() {
        return intervalTime;
    }

    public void setIntervalTime(long intervalTime) {
        this.intervalTime = intervalTime;
    }

    /**
     * 是否在有效期内
     */
    public boolean isValid() {
        // Elapsed time is measured against server time rather than the device clock; with
        // lastUpdateTime 1000, intervalTime 500 and server time 1400, 400 <= 500 so it is valid,
        // and at 1501 it is not.
        long currentTime = SelfHelpMenuCache.getInstance().getServerTime();
        return currentTime - lastUpdateTime <= intervalTime;
    }

    @Override
    public int hashCode() {
        // Each long is folded into an int by XORing its high and low 32 bits, as Long.hashCode
        // does, then combined with the usual multiply-by-31 scheme.
        int result = 31 + (int) (lastUpdateTime ^ (lastUpdateTime >>> 32));
        result = result * 31 + (int) (intervalTime ^ (intervalTime >>> 32));
        return result * 31 + (imageUrl == null ? 0 : imageUrl.hashCode());
    }

    @Override
    public boolean equals(Object obj) {
        // Because the type check comes before the identity check, an object still equals itself
        // when its URL is null, while two distinct objects with a null URL never compare equal.
        if (!(obj instanceof ChatBackground)) {
            return false;
        }

        if (obj == this) {
            return true;
        }

        ChatBackground chatBackground = (ChatBackground) obj;
        if (chatBackground.imageUrl == null || imageUrl == null) {
            return false;
        }

        if (chatBackground.imageUrl.equals(imageUrl) && chatBackground.lastUpdateTime == lastUpdateTime && chatBackground.intervalTime == intervalTime) {
            return true;
        }
        return false;
    }
}
