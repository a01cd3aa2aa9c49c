/*
 * Header bar for the feed pager: a TabLayout whose tabs use a custom view, a "more" button, and a
 * refresh zone that shows either a spinner or a toast. Child views are looked up in
 * onFinishInflate, so they exist only after inflation. setFeedViewPagerAdapter and
 * setupWithViewPager have to run before resetTabLayout or showRedPoint, because those read adapter
 * titles and the created tabs. The selected tab gets bold 16dp text and a visible strip, and
 * unselected tabs get 14dp text with no strip; the listener below applies this on every selection
 * change. A toast widens the refresh zone from 2px to screen width over 300ms, then a main-thread
 * runnable hides it 3 seconds later.
 */
package com.alibaba.android.luffy.biz.home.feed.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.home.MainActivity;
import com.alibaba.android.luffy.biz.home.feed.FeedPagerAdapter;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.rainbow_data_remote.model.bean.AoiIndexBean;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;
import com.google.android.material.tabs.TabLayout;

import java.lang.reflect.Field;
import java.util.List;

public class FeedTabLayout extends LinearLayout {

    private final String logTag = "FeedTabLayout";
    private FrameLayout         refreshZone;     //整个刷新区域的布局
    private ImageView           moreButton;      //tab后面的更多按钮
    private TabLayout           tabLayout;     //tab的布局
    private TextView            toastView;       //底部显示的toast
    private ProgressBar         progressBar;     //刷新菊花
    private FeedPagerAdapter    pagerAdapter;    //viewpger的adapter
    private ValueAnimator       widthAnimator;   //刷新区域动画
    private int                 screenWidth;     //屏幕宽度
    private Handler             handler;         //主线程handler
    private TabClickListener    tabClickListener;//tab点击监听

    public FeedTabLayout(Context context) {
        this(context, null);
    }

    public FeedTabLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeedTabLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        screenWidth = SystemUtils.getScreenWidth();
        // Posts go through the main looper, so the delayed hide runs on the UI thread.
        handler = new Handler(Looper.getMainLooper());
    }


    private void applyTabSpacing(TabLayout tabLayout, int spacingStart, int spacingEnd) {

        // 通过反射，设置TabLayout的tabStrip中每个tab之间的间距
        Class<?> tabLayoutCls = tabLayout.getClass();

        // 提取tabStrip成员变量
        Field tabStripField = null;
        try {
            // getDeclaredField looks only at the runtime class itself, so the field must be
            // declared on that exact class.
            tabStripField = tabLayoutCls.getDeclaredField("mTabStrip");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        tabStripField.setAccessible(true);

        // 通过成员变量获取实例
        LinearLayout mTabStrip = null;
        try {
            mTabStrip = (LinearLayout) tabStripField.get(tabLayout);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }


        // Start and end spacing are dp values converted with the system display metrics; at
        // density 3, a spacing of 10 becomes 30px.
        int dp10 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spacingStart,
                Resources.getSystem().getDisplayMetrics());
        int dp10_ = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spacingEnd,
                Resources.getSystem().getDisplayMetrics());
        for (int i = 0; i < mTabStrip.getChildCount(); i++) {
            View tabView = mTabStrip.getChildAt(i);
            LogUtils.i("child", "setIndicator " + tabView.toString());
            //设置TAB 左右没有padding
            tabView.setPadding(0, 0, 0, 0);
            // Zero width with weight 1 makes every tab share the strip width equally, with the
            // margins taken out of each share.
            LinearLayout.LayoutParams layoutParams = new  LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
            layoutParams.leftMargin = dp10;
            layoutParams.rightMargin = dp10_;
            // set again the layoutParams
            tabView.setLayoutParams(layoutParams);
            tabView.invalidate();
        }
    }
    private void animateRefreshZone(final boolean showToast) {
        // A running width animation is cancelled so a new toast restarts from 2px.
        if (widthAnimator != null && widthAnimator.isRunning()) {
            widthAnimator.cancel();
            widthAnimator = null;
        }
        // This runs after cancel because cancelling fires onAnimationEnd, which posts
        // hideZoneRunnable; removing it here also drops that fresh post.
        handler.removeCallbacks(hideZoneRunnable);
        widthAnimator = ValueAnimator.ofInt(2, screenWidth);
        widthAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // get the layoutParams
                ViewGroup.LayoutParams layoutParams = refreshZone.getLayoutParams();
                // set again the layoutParams
                layoutParams.width = (int) animation.getAnimatedValue();
                // Setting the layout params again requests a layout so the new width takes effect
                // on each frame.
                refreshZone.setLayoutParams(layoutParams);
            }
        });
        widthAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // The toast is hidden by showToast and becomes visible once the widening starts.
                toastView.setAlpha(1f);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The zone stays fully open for 3 seconds before the hide.
                handler.postDelayed(hideZoneRunnable, 3000);
            }
        });
        widthAnimator.setDuration(300);
        widthAnimator.setInterpolator(new LinearInterpolator());
        widthAnimator.start();
        LogUtils.i(logTag, "mFLLoading " + refreshZone.getWidth() + ", " + refreshZone.getHeight());
    }

    public void endLoading() {
        progressBar.setAlpha(0);
        refreshZone.setVisibility(GONE);
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pairs with the add in onFinishInflate, so the detached tab layout holds no reference to
        // this view's listener.
        tabLayout.removeOnTabSelectedListener(tabSelectedListener);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        refreshZone = findViewById(R.id.ftl_refresh_zone);
        moreButton = findViewById(R.id.ftl_tab_more);
        tabLayout = findViewById(R.id.ftl_tablayout);
        toastView = findViewById(R.id.ftl_toast);
        progressBar = findViewById(R.id.ftl_progress);
        tabLayout.addOnTabSelectedListener(tabSelectedListener);
        moreButton.setOnClickListener(moreClickListener);
    }

    public void resetTab(int selectPos, boolean isUnSelect) {
        // Out-of-range positions are ignored.
        if (tabLayout.getTabCount() <= selectPos || selectPos < 0) {
            return;
        }
        TabLayout.Tab tabAt = tabLayout.getTabAt(selectPos);
        // Tabs are skipped until resetTabLayout has given them a custom view.
        if (tabAt == null || tabAt.getCustomView() == null) {
            return;
        }
        TextView titleText = tabAt.getCustomView().findViewById(R.id.ihft_titile);        // 标题
        ImageView redPoint = tabAt.getCustomView().findViewById(R.id.ihft_red_point);     // 小红点
        View strip = tabAt.getCustomView().findViewById(R.id.ihfh_strip);                 // 指示条
        if (isUnSelect){
            titleText.getPaint().setFakeBoldText(false);
            titleText.setTextColor(0xffaaacb3);
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
            strip.setVisibility(GONE);
        } else {
            titleText.getPaint().setFakeBoldText(true);
            titleText.setTextColor(0xff2e3033);
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
            strip.setVisibility(VISIBLE);
        }
    }

    public void resetTabLayout() {
        int margin = SystemUtils.dp2px(getContext(),5);
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            TabLayout.Tab tabAt = tabLayout.getTabAt(i);
            // Each tab's custom view is replaced, so the title, strip and red point are built
            // anew.
            tabAt.setCustomView(R.layout.item_home_feed_tablayout);              // 自定义视图
            TextView titleText = tabAt.getCustomView().findViewById(R.id.ihft_titile);        // 标题
            titleText.setText(pagerAdapter.getPageTitle(i));
            titleText.setTextColor(0xffaaacb3);
            String text = pagerAdapter.getPageTitle(i).toString();
            if(!TextUtils.isEmpty(text)) {
                View strip = tabAt.getCustomView().findViewById(R.id.ihfh_strip);                 // 指示条
                Rect bounds = new Rect();
                // The title is measured at the selected 16dp size so the strip fits the larger
                // selected text. It is capped at maxWidth and 5dp is added; for example, 120px of
                // text at density 3 gives a 135px strip. The size then goes back to the unselected
                // 14dp.
                titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
                titleText.getPaint().getTextBounds(text, 0, text.length(), bounds);
                int width = bounds.width() > titleText.getMaxWidth() ? titleText.getMaxWidth() : bounds.width();
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) strip.getLayoutParams();
                layoutParams.width = width + margin;
                strip.setLayoutParams(layoutParams);
                titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
            }
        }
        // After rebuilding, the adapter's current page is styled as selected.
        resetTab(pagerAdapter.getCurrentItem(), false);
    }

    public void resetZeroPosition() {
        // Scrolls the tab strip back to its first tab.
        tabLayout.scrollTo(0, 0);
    }

    public void setFeedViewPagerAdapter(FeedPagerAdapter pagerAdapter) {
        this.pagerAdapter = pagerAdapter;
    }

    public void setTabClickListener(TabClickListener tabClickListener) {
        this.tabClickListener = tabClickListener;
    }

    public void setupWithViewPager(ViewPager viewPager){
        tabLayout.setupWithViewPager(viewPager);
    }

    public void showLoading() {
        // The spinner replaces the toast in the refresh zone.
        refreshZone.setVisibility(VISIBLE);
        progressBar.setAlpha(1);
        toastView.setAlpha(0);
    }

    public void showRedPoint(List<AoiIndexBean> labels) {
        ImageView redPoint;
        // labels is read by tab position, so it needs an entry for each page index.
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            TabLayout.Tab tabAt = tabLayout.getTabAt(i);
            if (tabAt != null) {
                redPoint = tabAt.getCustomView().findViewById(R.id.ihft_red_point);     // 小红点
                // INVISIBLE keeps the red point's space, so the title does not shift when the
                // badge toggles.
                redPoint.setVisibility(labels.get(i).hasBadge() ? VISIBLE : INVISIBLE);
            }
        }
    }

    public void showToast(String text) {
        toastView.setText(text);
        refreshZone.setVisibility(VISIBLE);
        progressBar.setAlpha(0);
        toastView.setAlpha(0);
        // The toast starts hidden; the animator makes it visible when the widening starts.
        animateRefreshZone(true);
    }


    private View.OnClickListener moreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (getContext() instanceof MainActivity) {
                // Only a MainActivity host opens the label screen, with its request code for the
                // result.
                RBActivityLauncherUtils.enterAoiLabelActivityForResult((Activity) getContext(), MainActivity.REQUEST_CODE_ADD_AOI);
            }
        }
    };


    private TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabReselected(final TabLayout.Tab tab) {
            LogUtils.i(logTag, "onTabReselected");
            if (tabClickListener != null){
                // Only a reselect reaches the external listener; a change of tab only restyles.
                tabClickListener.onClick(tab.getPosition());
            }
        }

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            resetTab(tab.getPosition(), false);
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            resetTab(tab.getPosition(), true);
        }
    };

    private Runnable hideZoneRunnable = new Runnable() {
        @Override
        public void run() {
            // If the width animation stopped early, full width is restored so the next show starts
            // from a known size.
            if (refreshZone.getWidth() != screenWidth) {
                ViewGroup.LayoutParams layoutParams = refreshZone.getLayoutParams();
                layoutParams.width = screenWidth;
                refreshZone.setLayoutParams(layoutParams);
            }
            refreshZone.setVisibility(GONE);
        }

    };

    public interface TabClickListener{
        void onClick(int pos);
    }
}
