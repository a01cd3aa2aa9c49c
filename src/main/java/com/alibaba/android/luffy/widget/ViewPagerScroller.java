/*
 * Scroller whose every startScroll runs for one configurable duration, 2000 ms by default,
 * ignoring any duration passed in. initViewPagerScroll installs it into a ViewPager by reflection,
 * so the pager's smooth scrolls use that duration. The duration is read at each scroll start, so
 * setDuration takes effect from the next scroll whether called before or after installing.
 */
package com.alibaba.android.luffy.widget;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

public class ViewPagerScroller extends Scroller {
    private int duration = 2000;

    public ViewPagerScroller(Context context) {
        super(context);
    }

    public ViewPagerScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public void initViewPagerScroll(ViewPager viewPager) {
        try {
            // Replaces the pager's field "mScroller" with this scroller through reflection. On
            // failure the trace is printed and the pager keeps its own scroller.
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            mScroller.set(viewPager, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Affects only scrolls started after the call; a running scroll keeps its duration.
     */
    public void setDuration(int time) {
        duration = time;
    }

    /**
     * The four-argument form would otherwise use Scroller's default duration; here it also uses
     * the configured one.
     */
    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, duration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // 忽略传入的时长，始终使用设置的时长
        super.startScroll(startX, startY, dx, dy, this.duration);
    }
}
