/*
 * Pages through a list of prebuilt views: each page's view is added to the pager container when
 * the page is needed, serves as its own key, and is removed when the pager drops that page.
 */
package com.alibaba.android.luffy.face.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ViewListPagerAdapter extends PagerAdapter {
    private List<View> views = new ArrayList<>();

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key returned by instantiateItem is the view itself, so identity comparison matches a
        // page to its view.
        return view == object;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(views.get(position));
        return views.get(position);
    }

    /**
     * Copies the given views into the internal list, so later changes to the caller's list do not
     * change the pages.
     */
    public void setViewList(List<View> views) {
        this.views.clear();
        this.views.addAll(views);
    }
}
