/*
 * Holds a success flag and a URL string, both fixed at construction and read back through getters.
 */
package com.alibaba.android.luffy.biz.home.avatar.event;

public class UrlResult {
    private boolean result;
    private String newUrl;

    public UrlResult(boolean result, String newUrl) {
        this.result = result;
        this.newUrl = newUrl;
    }

    public String getNewUrl() {
        return newUrl;
    }

    public boolean getResult() {
        return result;
    }
}
