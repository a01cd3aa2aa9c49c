/*
 * Hosts three swipeable tabs for one user's AOI data, holding wish, light and subscribe fragments.
 * The user id and counts come from the launching intent. Tab TextViews and ViewPager pages share
 * indexes 0 to 2, and selection stays in sync both ways: a tab tap moves the pager, and a page
 * change restyles the tabs. Each fragment gets the user id and a shared drag listener.
 */
package com.alibaba.android.luffy.biz.userhome;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.FloatingActivity;
import com.alibaba.android.luffy.biz.userhome.aoi.AoiSubscribeManageFragment;
import com.alibaba.android.luffy.biz.userhome.aoi.AoiWishFragment;
import com.alibaba.android.luffy.biz.userhome.aoi.DragListener;
import com.alibaba.android.luffy.biz.userhome.aoi.UserAoiLightFragment;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/rainbow/home/userhome/myaoi")
public class MyAoiActivity extends FloatingActivity {

    private final int TAB_FIRST = 0;
    private final int TAB_SECOND = 1;
    private final int TAB_THIRD = 2;

    private List<Fragment> fragments = new ArrayList<>();
    private ViewPager viewPager;
    /**
     * One slot for each of the three tab constants.
     */
    private TextView[] tabViews = new TextView[TAB_THIRD + 1];

    private int selectedTab = TAB_FIRST;

    public static final String EXTRA_USER_ID = "userId";
    public static final String EXTRA_PARTNER_COUNT = "partner_count";
    public static final String EXTRA_WISH_COUNT = "wish_count";
    public static final String EXTRA_LIGHTER_COUNT = "lighter_count";
    public static final String EXTRA_SUBSCRIBE_COUNT = "subscribe_count";
    private String userId;

    private int partnerCount;
    private int wishCount;
    private int lighterCount;
    private int subscribeCount;


    /**
     * Given to every fragment so it can switch dragging on this floating activity on or off
     * through setDraggEnabled.
     */
    public DragListener dragListener = enabled -> setDraggEnabled(enabled);

    /**
     * Add order must match the tab constants. For example, position 0 is the wish fragment, and
     * tab TAB_FIRST shows wishCount.
     */
    private void addFragments() {
        Fragment fr = new AoiWishFragment();
        ((AoiWishFragment) fr).setDragListener(dragListener);
        ((AoiWishFragment) fr).setUserId(userId);
        fragments.add(fr);

        fr = new UserAoiLightFragment();
        ((UserAoiLightFragment) fr).setDragListener(dragListener);
        ((UserAoiLightFragment) fr).setUserId(userId);
        fragments.add(fr);

        fr = new AoiSubscribeManageFragment();
        ((AoiSubscribeManageFragment) fr).setDragListener(dragListener);
        ((AoiSubscribeManageFragment) fr).setUserId(userId);
        fragments.add(fr);
    }

    private void initTabs() {
        tabViews[TAB_FIRST] = (TextView) findViewById(R.id.am_partner);
        tabViews[TAB_SECOND] = (TextView) findViewById(R.id.am_lighter);
        tabViews[TAB_THIRD] = (TextView) findViewById(R.id.am_subscribe);

        for (int i = 0; i < tabViews.length; i++) {
            TextView tab = tabViews[i];
            // The index is stored as a tag so the single lambda shape can read back which tab was
            // tapped.
            tab.setTag(Integer.valueOf(i));
            tab.setOnClickListener(v -> {
                int tabIdx = (int) v.getTag();
                selectTab(tabIdx);
                // setCurrentItem also fires onPageSelected, which calls selectTab again with the
                // same index; restyling twice gives the same result.
                viewPager.setCurrentItem(tabIdx);

                // The analytics click is sent only for the first tab, with a page name chosen by
                // whether the shown user is the signed-in user.
                if (tabIdx == TAB_FIRST) {
                    if (UserManager.getInstance().isSelf(userId)) {
                        AnalyticsTracker.onUTPageClick("Page_LANProfileMy", "myfence_mark");
                    } else {
                        AnalyticsTracker.onUTPageClick("Page_LANProfileOther", "hisfence_mark");
                    }
                }
            });
        }
        // Styles the initial tab, TAB_FIRST, before any page event arrives.
        selectTab(selectedTab);
        updateTabTexts();
    }

    private void initViewPager() {
        viewPager = (ViewPager) findViewById(R.id.am_viewpager);
        // The adapter reads fragments, so addFragments must run before this.
        FragmentTabAdapter adapter = new FragmentTabAdapter(
                getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                selectTab(position);
            }
        });

    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        userId = intent.getStringExtra(EXTRA_USER_ID);
        // A missing count defaults to 0.
        partnerCount = intent.getIntExtra(EXTRA_PARTNER_COUNT, 0);
        wishCount = intent.getIntExtra(EXTRA_WISH_COUNT, 0);
        lighterCount = intent.getIntExtra(EXTRA_LIGHTER_COUNT, 0);
        subscribeCount = intent.getIntExtra(EXTRA_SUBSCRIBE_COUNT, 0);
    }

    private void updateTabTexts() {
        // Each tab label is a format string filled with its count.
        tabViews[TAB_FIRST].setText(getString(R.string.my_aoi_wish, wishCount));
        tabViews[TAB_SECOND].setText(getString(R.string.my_aoi_lighter, lighterCount));
        tabViews[TAB_THIRD].setText(getString(R.string.my_aoi_subscribe, subscribeCount));
    }

    private void initView() {
        addFragments();
        // initTabs runs before initViewPager; its click lambdas read viewPager only when tapped,
        // and by then it is set.
        initTabs();
        initViewPager();
        hideTitleDivider();
    }

    private class FragmentTabAdapter extends FragmentPagerAdapter {

        public FragmentTabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments == null ? 0 : fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            if (fragments == null) {
                return null;
            }
            // Positions past the end of the list yield null.
            return fragments.size() > position ? fragments.get(position) : null;
        }
    }

    private void selectTab(int tabIndex) {
        // Any exception is printed and not rethrown. If one occurs mid-loop, selectedTab keeps its
        // previous value.
        try {
            for (int i = 0; i < tabViews.length; i++) {
                TextView tab = tabViews[i];
                if (i == tabIndex) {
                    tab.setSelected(true);
                    tab.setTypeface(Typeface.DEFAULT_BOLD);
                } else {
                    tab.setSelected(false);
                    tab.setTypeface(Typeface.DEFAULT);
                }
            }
            selectedTab = tabIndex;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read first so userId and the counts are set before initView builds the
        // fragments and tab texts.
        readIntentExtras();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myaoi);
        setTitle(R.string.myaoi);
        initView();
    }
}
