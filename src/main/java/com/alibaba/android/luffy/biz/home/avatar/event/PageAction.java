/*
 * Carries a page number and an action code, both fixed at construction, plus an extra-info map
 * that can be set later and is null until then. The PAGE_ constants name page values, but any int
 * is accepted.
 */
package com.alibaba.android.luffy.biz.home.avatar.event;

import java.util.Map;

public class PageAction {
    public static final int PAGE_NONE = 0;
    public static final int PAGE_FIRST = 1;
    public static final int PAGE_SECOND = 2;
    public static final int PAGE_THIRD = 3;


    private int action;
    private int page;
    private Map<String, Object> extInfo;

    /**
     * The single-argument form defaults the action to 0.
     */
    public PageAction(int page) {
        this(page, 0);
    }

    public PageAction(int page, int action) {
        this.page = page;
        this.action = action;
    }


    public int getAction() {
        return action;
    }

    public Map<String, Object> getExtInfo() {
        return extInfo;
    }

    public int getPage() {
        return page;
    }

    public void setExtInfo(Map<String, Object> extInfo) {
        this.extInfo = extInfo;
    }
}
