/*
 * Base activity that places every subclass layout under a shared top bar. onCreate installs
 * base_layout_top_bar, binds its views, turns on status-bar immersion on API 23 and later, applies
 * the style from getTopBarStyle, and builds menu items from onCreateMenus. Layouts given to
 * setContentView go into the body container. The body's top margin is recomputed from the status
 * bar height, the top bar height and the system top inset whenever immersion, full-screen,
 * fit-system-window or the insets change. Menu clicks reach onMenuItemClicked through each view's
 * Integer tag. The setters touch bound views, so they work only after onCreate has run.
 */
package com.alibaba.android.luffy.base;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.tools.StatusBarUtils;
import com.alibaba.rainbow.commonui.DisplayUtils;

import java.util.List;

public abstract class TopBarActivity extends BaseActivity {
    /**
     * Also used as the tag key that tintChildren checks for TAG_SKIP_TINT.
     */
    public static final int TOP_BAR_ID = R.id.top_bar;//顶条ID

    /**
     * Values returned by getTopBarStyle; any other value leaves the bar's look unchanged.
     */
    public static final int STYLE_WHITE = 0;
    public static final int STYLE_TRANSPARENT = 1;
    public static final int STYLE_BLACK = 2;
    public static final int STYLE_DARK_TRANSPARENT = 3;
    public static final int STYLE_HIDDEN = 4;
    public static final int DEFAULT_ICON_SIZE = 25;
    /**
     * A view tagged with this value under key TOP_BAR_ID is skipped by tintChildren, together with
     * its whole subtree.
     */
    public static final int TAG_SKIP_TINT = 1001;

    /**
     * When true, the body margin subtracts the system top inset even while immersed.
     */
    private boolean fitSystemWindow;
    private FrameLayout rootLayout;
    private View.OnClickListener backClickListener;

    private ViewGroup topBar;
    private View backGroup;
    private ImageView backIcon;
    private TextView backText;
    private ViewGroup titleContainer;
    private TextView titleView;
    private ViewGroup menuContainer;
    private ViewGroup body;
    private View bottomDivider;
    private int statusBarHeight;
    private int topBarHeight;
    /**
     * Starts at 0 and is updated only by the insets listener in bindViews.
     */
    private int systemWindowInsetTop;
    /**
     * When true, the body's top margin is 0. STYLE_HIDDEN and setLayoutFullScreen set it.
     */
    private boolean layoutFullScreen;
    /**
     * Stays false below API 23, because setImmerseStatusBar returns before assigning it there.
     */
    private boolean immerseStatusBar;

    /**
     * 点击menuItem时的点击事件监听器
     */
    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            // Only Integer tags dispatch. addMenuItem makes any non-null tag clickable, so a view
            // with another tag type is clickable but does nothing.
            if (tag instanceof Integer) {
                onMenuItemClicked((Integer) tag);
            }
        }
    };

    /**
     * Runs once from onCreate, after bindViews. STYLE_HIDDEN hides the bar and switches to
     * full-screen so the body starts at the top. The final refresh applies the new margin.
     */
    private void applyTopBarStyle() {
        switch (getTopBarStyle()) {
            case STYLE_WHITE:
                setTopBarBackgroundColor(0xFFFFFFFF);
                setTopBarItemColor(0XFF000000);
                setLightStatusBar(true);
                setTopBarBottomDividerVisible(true);
                break;
            case STYLE_TRANSPARENT:
                setTopBarBackgroundColor(0x0);
                setTopBarItemColor(0XFF000000);
                setLightStatusBar(true);
                setTopBarBottomDividerVisible(true);
                break;
            case STYLE_BLACK:
                setTopBarBackgroundColor(0xFF000000);
                setTopBarItemColor(0xFFFFFFFF);
                setLightStatusBar(false);
                setTopBarBottomDividerVisible(false);
                break;
            case STYLE_DARK_TRANSPARENT:
                setTopBarBackgroundColor(0);
                setTopBarItemColor(0xFFFFFFFF);
                setLightStatusBar(false);
                setTopBarBottomDividerVisible(false);
                break;
            case STYLE_HIDDEN:
                topBar.setVisibility(View.GONE);
                layoutFullScreen = true;
                break;
        }
        refreshBodyMargins();
    }

    private void buildMenus() {
        // A null or empty list adds nothing. Views follow list order, and each item's id becomes
        // its tag for menuClickListener.
        List<MenuItem2> menus = onCreateMenus();
        if (menus != null && !menus.isEmpty()) {
            View[] views = new View[menus.size()];
            MenuItem2 menuItem2;
            for (int i = 0; i < menus.size(); i++) {
                menuItem2 = menus.get(i);
                if (menuItem2.type == MenuItem2.TYPE_IMAGE) {
                    ImageView menuItem = (ImageView) View.inflate(this, R.layout.image_menu, null);
                    menuItem.setImageResource(menuItem2.content);
                    menuItem.setTag(menuItem2.id);
                    // -1 is the default from the three-argument MenuItem2 constructor and means
                    // keep the layout's color. Opaque white (0xFFFFFFFF) is also -1 as an int, so
                    // it is treated the same way.
                    if (menuItem2.tintColor != -1) {
                        menuItem.setColorFilter(menuItem2.tintColor);
                    }
                    views[i] = menuItem;
                } else {
                    TextView menuItem = (TextView) View.inflate(this, R.layout.single_text_menu, null);
                    // content is used as a string resource id here and as a drawable id for
                    // TYPE_IMAGE.
                    menuItem.setText(menuItem2.content);
                    menuItem.setTag(menuItem2.id);
                    if (menuItem2.tintColor != -1) {
                        menuItem.setTextColor(menuItem2.tintColor);
                    }
                    views[i] = menuItem;
                }
            }
            addMenuItem(views);
        }
    }

    private void bindViews() {
        rootLayout = findViewById(R.id.root_layout);
        // Stores the top inset each time insets are dispatched and recomputes the body margin. It
        // returns the root's own handling so that insets still reach the children.
        rootLayout.setOnApplyWindowInsetsListener((v, insets) -> {
            if (insets != null) {
                systemWindowInsetTop = insets.getSystemWindowInsetTop();
                refreshBodyMargins();
            }
            return rootLayout.onApplyWindowInsets(insets);
        });
        topBar = rootLayout.findViewById(TOP_BAR_ID);
        backGroup = rootLayout.findViewById(R.id.ame_back_group);
        backIcon = rootLayout.findViewById(R.id.ame_back);
        backText = rootLayout.findViewById(R.id.ame_back_text);
        backIcon.setImageResource(R.drawable.ico_back_white);
        body = rootLayout.findViewById(R.id.body);
        menuContainer = rootLayout.findViewById(R.id.menu_item_container);
        titleContainer = rootLayout.findViewById(R.id.ame_title_container);
        titleView = rootLayout.findViewById(R.id.ame_title);
        bottomDivider = rootLayout.findViewById(R.id.bottom_divider);
    }

    /**
     * Walks the tree depth-first. ViewGroups are only descended into, never tinted themselves.
     * TextViews get the text color, ImageViews get a color filter, and other views are left alone.
     */
    private void tintChildren(ViewGroup viewGroup, int color) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            Object tag = child.getTag(TOP_BAR_ID);
            if (tag instanceof Integer && (int) tag == TAG_SKIP_TINT) {
                continue;
            }
            if (child instanceof ViewGroup) {
                tintChildren(((ViewGroup) child), color);
            } else if (child instanceof TextView) {
                ((TextView) child).setTextColor(color);
            } else if (child instanceof ImageView) {
                ((ImageView) child).setColorFilter(color);
            }
        }
    }

    private void refreshBodyMargins() {
        updateBodyMargins(layoutFullScreen, immerseStatusBar);
    }

    private void refreshTopBarHeight() {
        updateTopBarHeight(immerseStatusBar);
    }

    /**
     * 为ActionBar设置一个menu item
     * <p>view的tag保存着用作点击事件中的id, 如果tag为null,表示该menu item不会点击</p>
     *
     * @param view 设置的view
     */
    public void addMenuItem(View[] view) {
        // A null or empty array is ignored, but each element must be non-null.
        if (view == null || view.length == 0) return;
        for (int i = 0; i < view.length; i++) {
            // Views without a tag are added but get no click handling.
            if (view[i].getTag() != null) {
                view[i].setClickable(true);
                view[i].setOnClickListener(menuClickListener);
            }
            // Items are appended after any existing items; removeAllMenuItems clears them.
            menuContainer.addView(view[i]);
        }
    }

    /**
     * 为ActionBar设置一个menu view
     *
     * @param view 设置的view
     */
    public void addMenuView(View view) {
        if (view == null) return;
        menuContainer.addView(view);
    }

    public ViewGroup getRootContent() {
        return rootLayout;
    }

    /**
     * 获取标题
     *
     * @return 标题
     */
    public CharSequence getTitleString() {
        return titleView.getText();
    }

    public TextView getTitleTextView() {
        return titleView;
    }

    /**
     * 取得顶条
     *
     * @return 顶条
     */
    public View getTopBar() {
        return topBar;
    }

    /**
     * 获取状态栏是否为白色
     *
     * @return 作为标志
     */
    public boolean isLightStatusBar() {
        // The light status bar flag needs API 23, so older devices always report false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        View decorView = getWindow().getDecorView();
        int systemUiVisibility = decorView.getSystemUiVisibility();
        return (systemUiVisibility & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0;
    }

    public void onBackClicked(View view) {
        // A listener set through setOnBackClickListener replaces the default handling; setting it
        // to null restores onBackPressed.
        if (backClickListener != null) {
            backClickListener.onClick(view);
        } else {
            onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Resources res = getResources();
        topBarHeight = res.getDimensionPixelSize(R.dimen.top_bar_height);
        statusBarHeight = DisplayUtils.getStatusBarHeight();
        // With a safe-area top, the status bar height becomes that value plus dp2px(5.0f). For
        // example, 80 plus a converted 15 gives 95.
        if (DisplayUtils.getSafeAreaTop() > 0) {
            statusBarHeight = DisplayUtils.getSafeAreaTop() + DisplayUtils.dp2px(5.0f);
        }
        //设定默认的布局
        super.setContentView(R.layout.base_layout_top_bar);
        bindViews();
        // The order matters. Views must be bound before immersion refreshes the bar and the body,
        // and applyTopBarStyle runs next so that STYLE_HIDDEN can then force full-screen.
        setImmerseStatusBar(true);
        applyTopBarStyle();
        buildMenus();
    }

    /**
     * 默认返回STYLE_TRANSPARENT,建议重写
     *
     * @return 样式style
     */
    public int getTopBarStyle() {
        // Read only once, in onCreate; a later change in the returned value has no effect.
        return STYLE_TRANSPARENT;
    }

    /**
     * create menus 在bar上显示
     *
     * @return menu
     */
    public List<MenuItem2> onCreateMenus() {
        // Called inside super.onCreate, before a subclass's own onCreate code that follows that
        // call, so fields the subclass sets there are not yet available.
        return null;
    }

    /**
     * 处理点击到的menu item
     *
     * @param menuItemId 如果有多个menu, 那么传递一个id,通过ID判断当前点击了那个menu
     */
    public void onMenuItemClicked(int menuItemId) {
    }

    /**
     * 删除所有的menu
     */
    public void removeAllMenuItems() {
        // Also removes views added through addMenuView.
        menuContainer.removeAllViews();
    }

    public void setBackIconVisible(boolean visible) {
        backIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setBackMenuVisible(boolean visible) {
        backGroup.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setBackText(String text) {
        backText.setText(text);
        // A null or empty text hides the label.
        backText.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    public void setBackText(int resId) {
        setBackText(getResources().getString(resId));
    }

    /**
     * 处理根布局是否沉在statusBar和TopBar下面
     *
     * @param fit
     */
    public void setContentFitSystemWindow(boolean fit) {
        this.fitSystemWindow = fit;
        refreshBodyMargins();
    }

    /**
     * 设置主页面布局
     *
     * @param layoutResId 主页面布局ID
     */
    @Override
    public void setContentView(int layoutResId) {
        // The layout is inflated without a parent, so layout_* attributes on its root are ignored
        // before it is added to body.
        setContentView(View.inflate(this, layoutResId, null));
    }

    public void setCustomTitle(View layout) {
        // Each call appends another view to the title container.
        titleView.setVisibility(View.GONE);
        titleContainer.addView(layout);
    }

    /**
     * 沉浸状态栏
     *
     * @param immerse true为沉浸
     */
    public void setImmerseStatusBar(boolean immerse) {
        // Below API 23, neither the flags nor the immerseStatusBar field change.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        immerseStatusBar = immerse;
        View decorView = getWindow().getDecorView();
        int systemUiVisibility;
        if (immerse) {
            // These flags let the content draw behind the now transparent status bar;
            // refreshTopBarHeight then extends the bar underneath it. The non-immersive branch
            // leaves the status bar color as it was.
            systemUiVisibility = decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else {
            systemUiVisibility = decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN & ~View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        }
        decorView.setSystemUiVisibility(systemUiVisibility);
        refreshTopBarHeight();
        refreshBodyMargins();
    }

    public void setLayoutFullScreen(boolean fullScreen) {
        this.layoutFullScreen = fullScreen;
        refreshBodyMargins();
    }

    /**
     * 设置状态栏黑色或白色
     *
     * @param isLight 如果为false，状态栏显示白色，true则为黑色
     */
    public void setLightStatusBar(boolean isLight) {
        setLightStatusBar(this, isLight);
    }

    /**
     * 返回键点击事件
     *
     * @param listener 监听
     */
    public void setOnBackClickListener(View.OnClickListener listener) {
        backClickListener = listener;
    }

    /**
     * 设置标题
     *
     * @param titleId 标题「需要提交新的string资源」
     */
    @Override
    public void setTitle(int titleId) {
        // Goes through the CharSequence overload, which skips text that is already shown.
        setTitle(getString(titleId));
    }

    public void setTopBarBackground(Drawable drawable) {
        topBar.setBackground(drawable);
    }

    /**
     * 设定topbar颜色
     *
     * @param color 颜色
     */
    public void setTopBarBackgroundColor(int color) {
        topBar.setBackgroundColor(color);
    }

    public void setTopBarBottomDividerAlpha(float alpha) {
        bottomDivider.setAlpha(alpha);
    }

    public void setTopBarBottomDividerVisible(boolean visible) {
        bottomDivider.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * 设定topbar icon和字体颜色
     * 注意：被TopBar包着的的view如果不希望有统一的颜色设置需要对view以 {@link #TOP_BAR_ID} 为key设置tag {@link #TAG_SKIP_TINT}
     *
     * @param color 颜色
     */
    public void setTopBarItemColor(int color) {
        tintChildren(topBar, color);
    }

    /**
     * 更新中心body的Margins
     *
     * @param fullScreen     是否全屏body下移到屏幕顶部
     * @param immerseStatusBar 是否沉浸状态栏
     */
    public void updateBodyMargins(boolean fullScreen, boolean immerseStatusBar) {
        // The body must have FrameLayout params. For example, status 75 plus bar 132 gives 207.
        // Full-screen gives 0. When not immersed, or when fitSystemWindow is set, an inset of 75
        // is subtracted, leaving 132.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) body.getLayoutParams();
        int topMargin = statusBarHeight + topBarHeight;
        if (fullScreen) topMargin = 0;
        else if (!immerseStatusBar || fitSystemWindow) {
            topMargin -= systemWindowInsetTop;
        }
        params.topMargin = topMargin;
        body.setLayoutParams(params);
    }

    /**
     * 更新TopBar的高度
     *
     * @param immerseStatusBar 是否沉浸状态栏
     */
    public void updateTopBarHeight(boolean immerseStatusBar) {
        // With immersion, a status height of 75 and a bar height of 132 give a height of 207 with
        // a top padding of 75, so the bar's items stay below the status bar. Without immersion,
        // the height is 132 with no padding.
        int statusHeight = 0;
        if (immerseStatusBar) {
            statusHeight = statusBarHeight;
        }
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) topBar.getLayoutParams();
        params.height = statusHeight + topBarHeight;
        topBar.setLayoutParams(params);
        topBar.setPadding(0, statusHeight, 0, 0);

    }

    public static void setLightStatusBar(Activity activity, boolean isLight) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        miuiSetStatusBarLightMode(activity, isLight);
        StatusBarUtils.setStatusBarDarkIcon(activity, isLight);
        View decorView = activity.getWindow().getDecorView();
        if (decorView != null) {
            //这里要保留其他已经设置的flag, 只添加或移除SYSTEM_UI_FLAG_LIGHT_STATUS_BAR这个flag
            int systemUiVisibility = decorView.getSystemUiVisibility();
            // The current flags are read first so that only the light-status-bar bit changes.
            decorView.setSystemUiVisibility(isLight ? systemUiVisibility | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : systemUiVisibility & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        CharSequence titleStr = titleView.getText();
        if (titleStr != null && titleStr.equals(title)) {
            return;
        }
        titleView.setText(title);
    }

    @Override
    public void setContentView(View view) {
        // Each call stacks another view inside body; nothing is removed first.
        body.addView(view);
    }

    /**
     * One menu entry. content is a drawable id for TYPE_IMAGE and a string id otherwise, and id is
     * the value passed to onMenuItemClicked.
     */
    public static class MenuItem2 {
        public static final int TYPE_TEXT = 0;
        public static final int TYPE_IMAGE = 1;

        int content;
        int id;
        int type;
        int tintColor;

        public MenuItem2(int id, int type, int content) {
            this(id, type, content, -1);
        }

        public MenuItem2(int id, int type, int content, int tintColor) {
            this.id = id;
            this.type = type;
            this.content = content;
            this.tintColor = tintColor;
        }
    }
}
