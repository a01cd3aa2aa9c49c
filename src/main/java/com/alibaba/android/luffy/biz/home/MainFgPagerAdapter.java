/*
 * Supplies a ViewPager with a fixed list of fragments handed in at construction, using the list
 * order as the page order.
 */
package com.alibaba.android.luffy.biz.home;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 首页各Fg适配器
 */
public class MainFgPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> mFragments;

    public MainFgPagerAdapter(FragmentManager fm, List<Fragment> fragments) {

        super(fm);
        this.mFragments = fragments;
    }

    @Override
    public Fragment getItem(int i) {
        // An index past the end, or a null list, yields null rather than throwing; with three
        // fragments, getItem(3) returns null.
        return mFragments != null && mFragments.size() > i ? mFragments.get(i) : null;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages.
        return mFragments == null ? 0 : mFragments.size();
    }
}
