/*
 * Draws the feed's collapsing title bar: avatar, location title, weather and the tab indicator,
 * which shrink, fade and shift as the current tab's content scrolls. Each tab's last scroll offset
 * is kept in scrollOffsets. Paging between tabs blends two stored offsets, and animateToItem eases
 * from the current tab's offset to the target's, all through applyScrollOffset. Setters called
 * before inflation only store their values; initViews, run from onFinishInflate, applies them once
 * the views exist. After inflation the title shows either a locating state or the current AOI
 * name, and a one-time friends guide may be shown.
 */
package com.alibaba.android.luffy.biz.home.feed.view;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alibaba.android.RBApplication;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.map.AMapManager;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.RainbowDataRouter;
import com.alibaba.android.luffy.biz.friends.FriendsActivity;
import com.alibaba.android.luffy.biz.home.MainActivity;
import com.alibaba.android.luffy.biz.home.feed.FeedTabIndicator;
import com.alibaba.android.luffy.tools.ActivityStack;
import com.alibaba.android.luffy.tools.OssImageUrlBuilder;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.rainbow_data_remote.model.bean.AoiFeedHeadBean;
import com.alibaba.android.rainbow_data_remote.model.bean.BadgeModel;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.PreferenceUtils;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;
import com.alibaba.rainbow.commonui.DisplayUtils;
import com.alibaba.rainbow.commonui.view.TextTabIndicatorView;
import com.facebook.drawee.view.SimpleDraweeView;

public class MultiTabTitleLayout extends FrameLayout {

    /**
     * Indices of the three tabs. scrollOffsets is keyed by the same values, and onPageScrolled
     * handles moves that start from the first two.
     */
    public static final int TAB_FIRST = 0;
    public static final int TAB_SECOND = 1;
    public static final int TAB_THIRD = 2;

    private final String TAG = "MultiTabTitleLayout";

    private SimpleDraweeView avatar;
    private FeedTabIndicator tabIndicator;
    private TextView titleText;
    private ViewGroup titleGroup;
    private TextView weatherText;
    private SimpleDraweeView weatherIcon;

    public static int titleHeight = DisplayUtils.dp2px(62f);
    /**
     * Height of the main screen's bottom tab bar; feed rows that must stay clear of it use it as margin.
     */
    public static final int TAB_BAR_HEIGHT = DisplayUtils.dp2px(50f);
    public static int statusBarOffset = DisplayUtils.getStatusBarHeight() + SystemUtils.dp2px(RBApplication.getInstance(), 3);//状态栏的高度包含padding

    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            titleHeight += statusBarOffset;
        }
        titleHeight = 0;
    }

    private String avatarUrl;

    private BadgeModel badgeModel;

    private View parentView;
    private FrameLayout avatarZone;
    private ImageView bgImage;

    /**
     * Height of tmf_parent, captured on the first layout pass. It is 0 until then.
     */
    private int parentHeight;
    private int currentItem;     //当前item tab

    /**
     * Scroll distance in pixels (100dp) over which the bar goes from expanded to fully collapsed.
     * Stored offsets are clamped at its negative.
     */
    private int collapseDistance;
    /**
     * How far (35dp) the bar moves up when fully collapsed. The avatar zone moves down by the same
     * amount.
     */
    private int avatarMoveDistance;
    /**
     * maxTranslation minus translationPadding (140dp − 20dp) caps the translation in
     * applyScrollOffset.
     */
    private int maxTranslation;
    private int translationPadding;

    private String locatingText;
    /**
     * Last scroll offset for each tab, keyed by tab index. SparseIntArray returns 0 for a tab that
     * was never recorded, which means fully expanded.
     */
    private SparseIntArray scrollOffsets = new SparseIntArray();

    private OnClickListener avatarClickListener;  //头像点击事件
    private TextTabIndicatorView.IndicatorListener indicatorListener;
    private OnClickListener refreshListener;

    private AoiFeedHeadBean aoiHeadBean;
    /**
     * Holds the last value passed to onLocalRefreshStateChanged. The title click and
     * refreshLocation both read it.
     */
    private int locationState = 0;

    public MultiTabTitleLayout(Context context) {
        this(context, null);
    }

    public MultiTabTitleLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Only dimensions are set up here; view lookups wait for onFinishInflate.
     */
    public MultiTabTitleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDimens(context);
    }

    /**
     * A ratio of 1 gives scale 1 and a ratio of 0 gives 0.9, so the collapsed avatar and tabs end
     * at 90% size; ratio 0.5 gives 0.95. The indicator's pivot is its top-left corner, so it
     * shrinks toward that corner instead of its center.
     */
    private void applyScale(float ratio) {
        float scale = 1 - (1 - ratio) * 0.1f;
        avatarZone.setScaleX(scale);
        avatarZone.setScaleY(scale);
        tabIndicator.setPivotX(0f);
        tabIndicator.setPivotY(0f);
        tabIndicator.setScaleX(scale);
        tabIndicator.setScaleY(scale);
    }

    private void applyTitleOffset(float ratio) {
        float translationY = (parentHeight - titleGroup.getHeight()) / 2f * (1 - ratio);
        titleGroup.setY(translationY);
    }

    /**
     * The special-friends guide shows only when all of these hold: the API answers status "200"
     * with true, the context is an Activity, and, for MainActivity, its current item is not 1.
     * Cached results are ignored. Confirming the dialog navigates to the friends list route.
     */
    private void checkSpecialFriendsGuide() {
        RainbowDataRouter.checkCareHint(new RainbowDataRouter.LoadCallback<Boolean>() {
            @Override
            public void onCacheLoaded(Boolean data) {

            }

            @Override
            public void onApiLoaded(String status, Boolean data) {
                if ("200".equals(status) && data != null && data) {
                    if (!(getContext() instanceof Activity)) {
                        return;
                    }
                    if (getContext() instanceof MainActivity) {
                        if (((MainActivity) getContext()).getCurrentItem() == 1) {
                            return;
                        }
                    }

                    FriendsActivity.showSpecialFriendsGuideDialog((Activity) getContext(), () ->
                            ARouter.getInstance().build("/rainbow/friends/list")
                                    .withString("extra_launch_activity_path", "/rainbow/friends/list").navigation(getContext()));

                }
            }
        });
    }
    private void initDimens(Context context) {
        collapseDistance = DisplayUtils.dp2px(100f);
        avatarMoveDistance = DisplayUtils.dp2px(35f);
        maxTranslation = DisplayUtils.dp2px(140f);
        translationPadding = DisplayUtils.dp2px(20f);
        locatingText = RBApplication.getInstance().getString(R.string.locating);
    }

    private void initViews() {
        avatar = findViewById(R.id.tmf_avatar);

        titleText = findViewById(R.id.tmf_title_text);
        Drawable leftIconDrawable = ContextCompat.getDrawable(getContext(), R.drawable.icon_home_title_location);
        leftIconDrawable.setBounds(0, 0, DisplayUtils.dp2px(16f), DisplayUtils.dp2px(16f));
        titleText.setCompoundDrawables(leftIconDrawable, null, null, null);
        // Title taps depend on locationState. State 1 opens the AOI feed for the current AOI,
        // state 2 calls refreshListener if one is set, and state 0 does nothing.
        titleText.setOnClickListener(view -> {
            if (locationState == 1) {
                RBActivityLauncherUtils.enterAoiFeed(ActivityStack.getInstance().getTopActivity(),
                        AMapManager.getInstance().getAoiID(), AMapManager.getInstance().getAoiName(),
                        AMapManager.getInstance().getAoiCity(), false);
            } else if (refreshListener != null) {
                if (locationState == 2) {
                    refreshListener.onClick(view);
                }
            }
        });

        titleGroup = findViewById(R.id.tmf_title_group);

        weatherText = findViewById(R.id.tmf_aoi_weather_text);
        // The weather text uses a font file loaded from the app's assets each time the view is
        // inflated.
        Typeface typeFace = Typeface.createFromAsset(weatherText.getContext().getAssets(), "dinpro_medium_13936.ttf");
        weatherText.setTypeface(typeFace);
        weatherIcon = findViewById(R.id.tmf_aoi_weather_icon);
        tabIndicator = findViewById(R.id.tmf_tab_indicator);

        // Listeners, badges and an avatar URL set before inflation were only stored in fields, and
        // they are applied here. The setters apply them directly once the views exist.
        avatar.setOnClickListener(avatarClickListener);
        if (avatarUrl != null) {
            setAvatarUrl(avatarUrl);
        }

        // The parent's top margin grows by statusBarOffset so the bar's content sits below the
        // status bar. This runs once per inflation, so the margin from the XML gets the offset
        // added a single time.
        parentView = findViewById(R.id.tmf_parent);
        ViewGroup.MarginLayoutParams params2 = (ViewGroup.MarginLayoutParams) parentView.getLayoutParams();
        params2.topMargin += statusBarOffset;
        parentView.setLayoutParams(params2);

        avatarZone = findViewById(R.id.tmf_avatar_zone);
        bgImage = findViewById(R.id.tmf_bg);

        // parentHeight needs a laid-out view, so it is read during the first global layout pass.
        // The listener then removes itself so later layouts do not overwrite the value.
        parentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                parentHeight = parentView.getHeight();
                parentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        tabIndicator.setIndicatorEventListener(indicatorListener);
        tabIndicator.setRefreshListener(refreshListener);

        if (badgeModel != null) {
            tabIndicator.updateBadgeStates(badgeModel);
        }
    }

    /**
     * Does nothing until setAoiSummaryBean supplies data. An empty temperature hides both weather
     * views. Otherwise the temperature is formatted into feed_title_weather and the icon URL is
     * loaded.
     */
    private void refreshWeather() {
        if (aoiHeadBean != null) {
            String temperature = aoiHeadBean.getTemperature();
            if (TextUtils.isEmpty(temperature)) {
                weatherText.setVisibility(View.GONE);
                weatherIcon.setVisibility(View.GONE);
            } else {
                String text = getContext().getString(R.string.feed_title_weather, temperature);
                weatherText.setVisibility(View.VISIBLE);
                weatherIcon.setVisibility(View.VISIBLE);
                weatherText.setText(text);
                weatherIcon.setImageURI(aoiHeadBean.getIconUrl());
            }
        }
    }

    /**
     * offset is 0 when a tab's content is at the top and grows negative as it scrolls up. distance
     * = collapseDistance + offset, floored at 0, so ratio = distance / collapseDistance runs from
     * 1 (expanded) to 0 (collapsed). With collapseDistance 100 and offset -50, ratio is 0.5 and
     * translation is half of avatarMoveDistance.
     */
    private void applyScrollOffset(float offset) {
        float distance = collapseDistance + offset;
        if (distance < 0) {
            distance = 0;
        }
        float ratio = distance / collapseDistance;
        float translation = avatarMoveDistance * (1 - ratio);
        translation = translation > (maxTranslation - translationPadding) ?
                maxTranslation - translationPadding : translation;
        // The whole bar moves up while the avatar zone moves down by the same amount, so the
        // avatar stays in place on screen. The indicator moves down by only a 7.5th of it, so it
        // still rises with the bar. For example, translation 15 puts the bar at -15, the avatar
        // zone at +15 and the indicator at +2.
        setTranslationY(-translation);
        avatarZone.setTranslationY(translation);
        tabIndicator.setTranslationY(translation / 7.5f);

        // A positive offset gives a ratio above 1, so alpha is clamped to 0..1 before it fades the
        // background and title and drives the scale.
        float alpha = ratio;
        if (alpha < 0) {
            alpha = 0;
        } else if (alpha > 1) {
            alpha = 1;
        }
        bgImage.setAlpha(alpha);
        titleGroup.setAlpha(alpha);
        applyScale(alpha);
    }

    /**
     * Animates from the stored offset of currentItem to the stored offset of position; a tab never
     * recorded counts as 0. It reads currentItem without changing it. Calling it after
     * setCurrentItem(position) would therefore animate from the target's offset to itself.
     */
    public void animateToItem(final int position) {
        ValueAnimator valueAnimator;
        valueAnimator = ValueAnimator.ofInt(
                scrollOffsets.get(currentItem),
                scrollOffsets.get(position));
        valueAnimator.addUpdateListener(
                animation -> {
                    int offset = (int) animation.getAnimatedValue();
                    applyScrollOffset(offset);
                });
        valueAnimator.start();
    }

    /**
     * Records the offset for the tab at position, then applies it. An offset equal to the stored
     * one returns early. Negative offsets are stored no lower than -collapseDistance: -250 with a
     * distance of 100 stores -100. applyScrollOffset still gets the raw value, which it floors
     * itself.
     */
    public void changeTitleStateWhenScroll(float offset, int position) {
        if (scrollOffsets.get(position) == offset) {
            return;
        } else if (offset < 0) {
            scrollOffsets.put(position, (int) Math.max(offset, -collapseDistance));
        } else {
            scrollOffsets.put(position, (int) offset);
        }
        applyScrollOffset(offset);
    }

    /**
     * Marks the tab fully collapsed by storing -collapseDistance.
     */
    public void ensureFinalScrollState(int position) {
        float offset = -collapseDistance;
        changeTitleStateWhenScroll(offset, position);
    }

    /**
     * Marks the tab fully expanded by storing 0.
     */
    public void ensureOriginScrollState(int position) {
        float offset = 0.0f;
        changeTitleStateWhenScroll(offset, position);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
        // The initial title state is 1 (AOI name) when AMapManager already has a valid AOI id, and
        // 0 (locating) otherwise.
        if (AMapManager.isValidAoiID(AMapManager.getInstance().getAoiID())) {
            onLocalRefreshStateChanged(1);
        } else {
            onLocalRefreshStateChanged(0);
        }
        // The preference flag is cleared right after the request starts, whatever the API answers.
        // The guide check therefore runs at most once while the stored flag stays false.
        if (PreferenceUtils.getInstance().getBoolean("key_show_feed_special_friend_guide", true)) {
            checkSpecialFriendsGuide();
            PreferenceUtils.getInstance().putBoolean("key_show_feed_special_friend_guide", false);
        }
    }

    /**
     * 0 表示正在定位，1表示定位成功，2 表示定位失败
     */
    public void onLocalRefreshStateChanged(int locating) {
        // Any other value is still stored in locationState but leaves the title text unchanged.
        // This method uses titleText, so it only works after inflation.
        LogUtils.w(TAG, "updateLocatingStatus state:" + locating);
        locationState = locating;
        switch (locating) {
            case 0:
                titleText.setText(locatingText);
                return;
            case 1:
                String aoiName = AMapManager.getInstance().getAoiName();
                titleText.setText(aoiName);
                return;
            case 2:
                titleText.setText(R.string.feed_location_failed_and_retry);
                return;
        }
    }

    /**
     * Only positions 0 and 1 blend offsets, covering the moves 0→1 and 1→2. Other positions return
     * without updating the bar or the indicator. target is a linear blend: start 0, end -100 and
     * positionOffset 0.3 give -30.
     */
    public void onPageScrolled(int position, float positionOffset) {
        int startOffset = 0;
        int endOffset = 0;
        if (position == 0) {//从第一个页面滚动到第二个页面
            startOffset = scrollOffsets.get(0);
            endOffset = scrollOffsets.get(1);
        } else if (position == 1) {//从第二个页面滚动到第三个页面
            startOffset = scrollOffsets.get(1);
            endOffset = scrollOffsets.get(2);
        } else {
            return;
        }
        float target = startOffset * (1 - positionOffset) + endOffset * positionOffset;
        applyScrollOffset(target);
        tabIndicator.onPageScrolled(position, positionOffset);
    }

    /**
     * Re-applies the current location state, which for example picks up a new AOI name in state 1,
     * and re-reads the weather.
     */
    public void refreshLocation() {
        onLocalRefreshStateChanged(locationState);
        refreshWeather();
    }

    public void setAoiSummaryBean(AoiFeedHeadBean aoiHeadBean) {
        this.aoiHeadBean = aoiHeadBean;
        refreshWeather();
    }

    /**
     * The URL is stored first so that a call made before inflation is replayed by initViews. An
     * empty URL sets the default contact avatar as the background; a non-empty one clears it.
     */
    public void setAvatarUrl(String url) {
        avatarUrl = url;
        if (avatar != null) {
            avatar.setImageURI(OssImageUrlBuilder.getSmallCircleAvatarUrl(avatarUrl));
            if (TextUtils.isEmpty(avatarUrl)) {
                avatar.setBackground(avatar.getContext().getResources().getDrawable(R.drawable.ico_contact_avatar));
            } else {
                avatar.setBackground(null);
            }
        }
    }

    /**
     * Re-selecting the current tab does nothing. animateIndicatorPosition runs only when
     * scrollWithContent is true.
     */
    public void setCurrentItem(int position, boolean scrollWithContent) {
        if (currentItem == position) {
            return;
        }
        currentItem = position;
        tabIndicator.check(position);
        if (scrollWithContent) {
            tabIndicator.animateIndicatorPosition();
        }
    }

    public void setIndicatorEventListener(TextTabIndicatorView.IndicatorListener listener) {
        this.indicatorListener = listener;
        if (tabIndicator != null) {
            tabIndicator.setIndicatorEventListener(listener);
        }
    }

    public void setListeners(OnClickListener avatarClickListener) {
        this.avatarClickListener = avatarClickListener;
        if (avatar != null) {
            avatar.setOnClickListener(avatarClickListener);
        }
    }

    /**
     * The listener is only stored. The title click reads the field on every tap, but the tab
     * indicator receives it only in initViews, so a call after inflation reaches only the title.
     */
    public void setRefreshListener(OnClickListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void setShowAoiInfoEnable(boolean showAoiInfoEnable) {
        refreshLocation();
    }

    /**
     * The model is stored for initViews. Unlike the other setters, this one calls the indicator
     * without a null check, so it needs the view inflated first.
     */
    public void updateBadgeStates(BadgeModel badgeModel) {
        this.badgeModel = badgeModel;
        tabIndicator.updateBadgeStates(badgeModel);
    }
}
