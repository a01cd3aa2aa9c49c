/*
 * Lays out a title bar with left, center and right panels, a centred title and a divider,
 * configured from XML attributes and then by code. Each add*Action method sets the action's type
 * and text colour, records it in actions and places the view from createView in the matching
 * panel. Removal goes through actions first, and the type stored in the action picks the panel to
 * change. The title is separate: setTitle or replaceTitleAction put its view directly in
 * container, and it is never in actions. The back button is an ImageTitleAction kept in
 * backAction, added as a left action, and cleared when removed so it can be set up again.
 */
package com.taobao.qui.component.titlebar;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.taobao.qui.DensityUtil;
import com.taobao.qui.R;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 标题条控件
 */
public class CoTitleBar extends RelativeLayout {

    /**
     * 左边
     */
    public final static int TYPE_LEFT = 1;

    /**
     * 右边
     */
    public final static int TYPE_RIGHT = 2;

    /**
     * 中间
     */
    public final static int TYPE_CENTER = 3;

    /**
     * 默认字体大小
     */
    public static final float DEFAULT_TITLE_TEXT_SIZE = 17;

    /**
     * 默认的Action文字颜色  #5F646E
     */
    public static final int DEFAULT_ACTION_TEXT_COLOR = Color.parseColor("#5F646E");

    /**
     * 默认的标题字体颜色 #3D4145
     */
    public static final int DEFAULT_TITLE_COLOR = Color.parseColor("#3d4145");

    /**
     * 默认的分组线颜色
     */
    public static final int DEFAULT_DIVIDER_COLOR = Color.parseColor("#dcdde3");

    /**
     * 标题
     */
    private TitleAction titleAction;

    /**
     * 返回键
     */
    private ImageTitleAction backAction;

    // 左侧容器
    private LinearLayout leftPanel;

    // 右侧容器
    private LinearLayout rightPanel;
    /**
     * Colour applied to each action added afterwards; setActionTextColor updates it and the
     * existing actions.
     */
    int actionTextColor = DEFAULT_ACTION_TEXT_COLOR;
    /**
     * Colour for a title built by setTitle. It is read from XML before the constructor's setTitle
     * call.
     */
    int titleTextColor = DEFAULT_TITLE_COLOR;
    private LinearLayout centerPanel;
    private ViewGroup container;

    /**
     * 左/中/右边的action
     */
    private ArrayList<TitleAction> actions = new ArrayList<>(4);
    private View divider;

    public CoTitleBar(Context context) {
        this(context, null);
    }

    public CoTitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CoTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.qui_title_bar, this, true);

        container = (ViewGroup) findViewById(R.id.titlebar_container);
        leftPanel = (LinearLayout) container.findViewById(R.id.left_panel);
        centerPanel = (LinearLayout) container.findViewById(R.id.center_panel);
        rightPanel = (LinearLayout) container.findViewById(R.id.right_panel);
        divider = container.findViewById(R.id.divider);
        // Attributes fall back to the QUI_Component_TitleBar style when neither the XML nor
        // defStyleAttr supply them.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CoTitleBar, defStyleAttr, R.style.QUI_Component_TitleBar);

        // A background from the XML is kept; only a bar without one gets qui_titlebar_bg.
        if (this.getBackground() == null) {
            this.setBackgroundResource(R.drawable.qui_titlebar_bg);
        }

        String title = array.getString(R.styleable.CoTitleBar_title_text);
        // Read before setTitle so the title created there uses this colour; a missing title
        // attribute still creates the title view.
        this.titleTextColor = array.getColor(R.styleable.CoTitleBar_title_text_color, DEFAULT_TITLE_COLOR);
        this.setTitle(title);

        // The back button is added unless back_action is false, using the default icon when
        // back_action_drawable is absent. actionTextColor is read after this, but image actions
        // ignore setTextColor, so the order affects only actions added later.
        if (array.getBoolean(R.styleable.CoTitleBar_back_action, true)) {
            setupBackAction(array.getDrawable(R.styleable.CoTitleBar_back_action_drawable), true);
        }

        divider.setBackgroundColor(array.getColor(R.styleable.CoTitleBar_qui_divider_color, DEFAULT_DIVIDER_COLOR));

        if (array.getBoolean(R.styleable.CoTitleBar_use_immersive_padding, false)) {
            this.useImmersivePadding();
        }

        //action文字颜色
        actionTextColor = array.getColor(R.styleable.CoTitleBar_action_text_color, DEFAULT_ACTION_TEXT_COLOR);
        array.recycle();
    }

    /**
     * Creates the back button once; a second call only logs an error. run sets its visibility,
     * which must come after addLeftAction because setVisible does nothing until the view exists.
     */
    private void setupBackAction(Drawable drawable, boolean run) {
        if (backAction == null) {
            if (drawable == null) {
                backAction = new ImageTitleAction(R.drawable.ic_mxdc_return);
            } else {
                backAction = new ImageTitleAction(drawable);
            }

            // The id is set before addLeftAction creates the view, so the view gets
            // R.id.titlebar_back.
            backAction.setResId(R.id.titlebar_back);
            backAction.setActionListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Finishes only when the context is an Activity; otherwise a tap does nothing.
                    if (getContext() instanceof Activity)
                        ((Activity) getContext()).finish();
                }
            });

            addLeftAction(backAction);
            backAction.setVisible(run);
        } else {
            Log.e("TitleBar", "already has back action, set invalidate");
        }
    }

    /**
     * 在list中删除Action的引用
     * @return 对应的Action对象
     */
    private TitleAction removeActionFromList(TitleAction action)
    {
        // Removes the first entry equal by reference and returns it, or returns null when absent.
        // Clearing backAction lets setupBackAction build a new back button.
        int count = actions.size();
        for (int i = 0; i < count; i++) {
            TitleAction next = actions.get(i);
            if (next == action) {
                actions.remove(i);
                // back action删除后可以重新添加
                if (backAction == action) {
                    backAction = null;
                }
                return next;
            }
        }

        return null;
    }

    /**
     * 按类型批量删除List中的Action
     * @param panelType 类型
     */
    private void removeActionsByType(int panelType) {
        // Only updates the list; removeAllActions clears the panel views itself.
        Iterator<TitleAction> iterator = actions.listIterator();
        while (iterator.hasNext()) {
            TitleAction action = iterator.next();
            if (action.getType() == panelType) {
                iterator.remove();
            }
        }
    }

    /**
     * 添加一个执行动作到中间panel。
     *
     * @param action 执行者
     */
    public void addCenterAction(TitleAction action) {
        if (action == null) {
            return;
        }

        action.type = TYPE_CENTER;
        // The colour is set before createView, so the new view is built with it.
        action.setTextColor(actionTextColor);

        actions.add(action);

        centerPanel.addView(action.createView(getContext()));
    }

    /**
     * 添加一个执行动作到左边panel。
     *
     * @param action 执行者
     */
    public void addLeftAction(TitleAction action) {
        if (action == null) {
            return;
        }

        action.type = TYPE_LEFT;
        action.setTextColor(actionTextColor);

        actions.add(action);

        leftPanel.addView(action.createView(getContext()));
    }

    /**
     * 添加一个执行动作到右边panel。
     *
     * @param action 执行者
     */
    public void addRightAction(TitleAction action) {
        if (action == null) {
            return;
        }

        action.type = TYPE_RIGHT;
        action.setTextColor(actionTextColor);
        // Right actions are inserted at the start of both the list and the panel, so adding A then
        // B gives panel order B, A.
        actions.add(0, action);
        rightPanel.addView(action.createView(getContext()), 0);
    }

    /**
     * 判断CoTitleBar里面是否有此执行动作。
     *
     * @param action 执行者
     * @return boolean
     */
    public boolean contains(TitleAction action) {

        for (TitleAction next : actions) {
            if (next == action) {
                return true;
            }
        }

        return false;
    }

    /**
     * 获取标题
     *
     * @return
     */
    public TitleAction getTitleAction() {
        return titleAction;
    }

    /**
     * 隐藏一个执行动作。
     *
     * @param action 被隐藏者
     */
    public void hideAction(TitleAction action) {
        // Takes effect only once the action's view exists, because both shown setVisible
        // implementations ignore the call before that.
        if (action == null)
            return;

        action.setVisible(false);
    }

    /**
     * 删除一个执行动作。
     *
     * @param action 被删除者
     */
    public void removeAction(TitleAction action) {

        if (action == null) {
            return;
        }

        // Actions not in the list, including the title action, are ignored.
        TitleAction result = removeActionFromList(action);
        if (result == null) {
            return;
        }

        // The type set by the add method picks the panel. The view comes from getView, which
        // returns the view created when the action was added.
        int type = action.getType();
        switch (type) {
            case TYPE_LEFT:
                leftPanel.removeView(action.getView());
                break;
            case TYPE_RIGHT:
                rightPanel.removeView(action.getView());
                break;
            case TYPE_CENTER:
                centerPanel.removeView(action.getView());
                break;
            default:
                break;

        }
    }

    /**
     * 删除指定类型所有执行动作。
     *
     * @param panelType 类型
     */
    public void removeAllActions(int panelType) {

        // Other panelType values only drop matching list entries and leave every panel as it is.
        removeActionsByType(panelType);

        switch (panelType) {
            case TYPE_LEFT:
                leftPanel.removeAllViews();
                break;
            case TYPE_RIGHT:
                rightPanel.removeAllViews();
                break;
            case TYPE_CENTER:
                centerPanel.removeAllViews();
            default:
                break;
        }
    }

    /**
     * 替换一个执行动作到中间Panel。
     *
     * @param titleAction
     * @return 上一次显示的执行动作。
     */
    public TitleAction replaceTitleAction(TitleAction titleAction) {

        // Returns the previous title, or the same action when it is passed again. Passing null
        // removes the title view and lets a later setTitle build a new text title.
        TitleAction older = this.titleAction;

        if (older == titleAction) { // 相同则直接返回。
            return older;
        }

        //先删除老的Title
        if (older != null) {
            container.removeView(older.getView());
        }
        //再替换成新的Title
        this.titleAction = titleAction;
        if (titleAction != null) {
            // Unlike setTitle, no fixed height or side margins are set, so the new title wraps its
            // content and is centred in container.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT, TRUE);
            View titleView = this.titleAction.createView(getContext());
            titleView.setLayoutParams(params);
            container.addView(titleView);
        }

        return older;
    }

    /**
     * 设置Action字体的颜色
     *
     * @param color
     */
    public void setActionTextColor(int color) {
        // The title action is not in actions, so its colour is not changed here; setTitleTextColor
        // handles it.
        this.actionTextColor = color;

        if (actions != null) {
            for (TitleAction action : actions) {
                action.setTextColor(color);
            }
        }
    }

    /**
     * 给titlebar back键设置drawable。
     *
     * @param drawable
     */
    public void setBackActionDrawable(Drawable drawable) {
        // With no back button, one is created, using the default icon when drawable is null.
        // setDrawable then ignores a null drawable, so the default icon stays.
        if (backAction == null) {
            setupBackAction(drawable, true);
        }
        backAction.setDrawable(drawable);
    }

    /**
     * 给titlebar back键设置点击事件。
     *
     * @param listener 点击事件
     */
    public void setBackActionListener(OnClickListener listener) {
        // Ignored while there is no back button; a listener set here does not carry over to a back
        // button rebuilt after removal.
        if (backAction != null) {
            backAction.setActionListener(listener);
        }
    }

    /**
     * 给titlebar back键设置是否显示。
     *
     * @param visible 是否显示
     */
    public void setBackActionVisible(boolean visible) {
        // Ignored while there is no back button.
        if (backAction != null) {
            backAction.setVisible(visible);
        }
    }


    public void setDividerColor(int color) {
        divider.setBackgroundColor(color);
    }

    /**
     * 给titlebar设置标题。
     *
     * @param title
     */
    public void setTitle(String title) {

        // The first call builds a text title with size 17, titleTextColor, height
        // qw_title_bar_height and an 80dp margin on each side, centred in container. Later calls
        // only change the text, and do nothing when replaceTitleAction installed a non-text title.
        if (this.titleAction == null) {
            TextTitleAction action = new TextTitleAction(title);
            action.setTextSize(DEFAULT_TITLE_TEXT_SIZE);
            action.setTextColor(titleTextColor);
            this.titleAction = action;

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, this.getResources().getDimensionPixelSize(R.dimen.qw_title_bar_height));
            params.leftMargin = params.rightMargin = DensityUtil.dp2px(getContext(), 80);
            params.addRule(RelativeLayout.CENTER_IN_PARENT, TRUE);
            View titleView = this.titleAction.createView(getContext());
            titleView.setLayoutParams(params);

            container.addView(titleView);
        } else if (this.titleAction instanceof TextTitleAction) {
            ((TextTitleAction) titleAction).setText(title);
        }
    }

    /**
     * 给titlebar标题设置点击事件。
     *
     * @param listener 点击事件
     */
    public void setTitleActionListener(OnClickListener listener) {

        if (titleAction != null) {
            titleAction.setActionListener(listener);
        }
    }

    /**
     * 设置title字体的颜色
     *
     * @param color
     */
    public void setTitleTextColor(int color) {

        // Only the current title changes; titleTextColor keeps its value for a title created later
        // by setTitle.
        if (titleAction != null) {
            titleAction.setTextColor(color);
        }
    }

    /**
     * 显示一个执行动作。
     *
     * @param action 被显示者
     */
    public void showAction(TitleAction action) {
        if (action == null)
            return;

        action.setVisible(true);
    }

    /**
     * 使用半透明状态栏
     */
    public void useImmersivePadding() {
        // On KitKat and newer, sets the top padding to the status bar height and keeps the other
        // sides. A second call sets the same value rather than adding to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int padding = DensityUtil.getStatusBarHeight(getContext());
            setPadding(getPaddingLeft(), padding, getPaddingRight(), getPaddingBottom());
        }
    }

}
