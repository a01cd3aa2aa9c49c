/*
 * Hands a ViewPager a fixed list of prebuilt smiley pages, each page view serving as its own key;
 * a null list gives zero pages.
 */
package com.alibaba.mobileim.kit.chat.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * The pages of one smiley package; it gives the package's page indicator its page count.
 */
public class OuterSmileyPagerAdapter extends PagerAdapter {

    private final List<LinearLayout> mPages;

    public OuterSmileyPagerAdapter(List<LinearLayout> pages) {
        mPages = pages;
    }

    @Override
    public int getCount() {
        return mPages == null ? 0 : mPages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = mPages.get(position);
        // A page still held by an earlier container is detached first, since adding a View that
        // already has a parent throws.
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
}
