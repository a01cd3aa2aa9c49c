package com.alibaba.mobileim.kit.chat.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;

import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.sdk.android.R;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The smiley panel's pages of all packages in a row. A page's pictures are set when the page is
 * first shown: plain smileys (type 1) and gif smileys (type 2) from their resource ids, custom
 * expressions (type 3) from their urls. After the packages roam from another device,
 * roamUpdatedSet is cleared so the pages show the new pictures.
 */
public class SmileyPagerAdapter extends PagerAdapter {

    private static final int TYPE_NORMAL = 1;
    private static final int TYPE_CUSTOM_EXPRESSION = 3;

    /** Pages whose pictures are set since the last roam. */
    public static final Set<Integer> roamUpdatedSet = new HashSet<Integer>();

    private final Fragment mFragment;
    private final UserContext mUserContext;
    private final List<View> mPageList;
    private final List<Integer> mSmileyTypeList;
    private final Map<Integer, List<String>> mExpressionUrlMap;
    private final Map<Integer, ?> mSmileyMap;

    public SmileyPagerAdapter(Fragment fragment, UserContext userContext, List<View> pageList, List<Integer> smileyTypeList,
            Map<Integer, List<String>> expressionUrlMap, Map<Integer, ?> smileyMap) {
        mFragment = fragment;
        mUserContext = userContext;
        mPageList = pageList;
        mSmileyTypeList = smileyTypeList;
        mExpressionUrlMap = expressionUrlMap;
        mSmileyMap = smileyMap;
    }

    @Override
    public int getCount() {
        return mPageList == null ? 0 : mPageList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = mPageList.get(position);
        if (!roamUpdatedSet.contains(position)) {
            bindPage(page, position);
            roamUpdatedSet.add(position);
        }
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

    /**
     * The page is rows of cells; the n-th cell shows the n-th picture of the page's list.
     */
    private void bindPage(View page, int position) {
        List<String> urls = mExpressionUrlMap.get(position);
        if (urls == null || !(page instanceof ViewGroup) || position >= mSmileyTypeList.size()) {
            return;
        }
        int type = mSmileyTypeList.get(position);
        int index = 0;
        ViewGroup rows = (ViewGroup) page;
        for (int r = 0; r < rows.getChildCount(); r++) {
            View row = rows.getChildAt(r);
            if (!(row instanceof ViewGroup)) {
                continue;
            }
            ViewGroup cells = (ViewGroup) row;
            for (int c = 0; c < cells.getChildCount() && index < urls.size(); c++) {
                View cell = cells.getChildAt(c);
                View image = cell.findViewById(type == TYPE_NORMAL ? R.id.image : R.id.gif);
                if (image == null) {
                    continue;
                }
                String url = urls.get(index++);
                if (type == TYPE_CUSTOM_EXPRESSION && image instanceof WXNetworkImageView) {
                    ((WXNetworkImageView) image).setImageUrl(url);
                } else if (image instanceof ImageView) {
                    try {
                        ((ImageView) image).setImageResource(Integer.parseInt(url));
                    } catch (NumberFormatException e) {
                        // not a resource id
                    }
                }
            }
        }
    }
}
