/*
 * Serves a fixed list of prebuilt grid pages to a ViewPager, using each page view as its own key;
 * a null list gives zero pages.
 */
package com.alibaba.mobileim.kit.chat.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * The pages of the reply bar's plug-in grid (album, camera, ...), one GridView each.
 */
public class ExpandPagerAdapter extends PagerAdapter {

    private final List<GridView> mPageViews;

    public ExpandPagerAdapter(List<GridView> pageViews) {
        mPageViews = pageViews;
    }

    @Override
    public int getCount() {
        return mPageViews == null ? 0 : mPageViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = mPageViews.get(position);
        // A View can have only one parent and addView throws while it still has one, so a page
        // still held by an earlier container is taken off first.
        if (page.getParent() != null) {
            ((ViewGroup) page.getParent()).removeView(page);
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // the pages are rebuilt on notifyDataSetChanged
        return POSITION_NONE;
    }
}
