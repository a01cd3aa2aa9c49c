/*
 * Pages through a fixed list of prebuilt views. setViewList copies the caller's views.
 * instantiateItem attaches the view for a position and returns that same view as the page key,
 * which isViewFromObject matches by identity. destroyItem detaches the view again.
 */
package com.alibaba.android.luffy.biz.facelink.adapter;

import androidx.viewpager.widget.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class StarResultViewPagerAdapter extends PagerAdapter {

    private List<View> mViewList;

    public StarResultViewPagerAdapter() {
        mViewList = new ArrayList<>();
    }

    /**
     * No notifyDataSetChanged here, so a pager that is already attached needs that call after this
     * one.
     */
    public void setViewList(List<View> viewList) {
        mViewList.clear();
        mViewList.addAll(viewList);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(mViewList.get(position));
        return mViewList.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        return mViewList.size();
    }
}
