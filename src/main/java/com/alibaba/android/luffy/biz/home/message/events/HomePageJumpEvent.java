/*
 * Event object that carries one page number, set only by the constructor and read back through
 * getPage.
 */
package com.alibaba.android.luffy.biz.home.message.events;

public class HomePageJumpEvent {
    private int page;

    public HomePageJumpEvent(int page) {
        this.page = page;
    }

    public int getPage() {
        return page;
    }

}
