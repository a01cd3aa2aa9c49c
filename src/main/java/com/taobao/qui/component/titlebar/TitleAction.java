/*
 * Base for the items CoTitleBar places in its panels; subclasses build their view in createView
 * and must return that same view on every later call. The bar writes the type field when adding an
 * action and reads it through getType to pick the panel on removal. assignViewId applies a custom
 * id from resId while the view is being created.
 */
package com.taobao.qui.component.titlebar;

import android.content.Context;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;

import com.taobao.qui.DensityUtil;
import com.taobao.qui.R;

/**
 * 执行动作基类。
 * <p>
 *  此类是CoTitleBar的动作执行者基类。
 */
public abstract class TitleAction {

    /**
     * TitleBar里面的位置，左边，右边，中间
     */
    int type = CoTitleBar.TYPE_RIGHT;

    /**
     * 是否显示
     */
    boolean visible = true;

    /**
     * titlebar_unknow marks that no custom id is set. setResId must be called before the view is
     * created, since the id is applied only in assignViewId.
     */
    @IdRes
    int resId = R.id.titlebar_unknow;

    protected abstract View createView(Context context);

    protected abstract void setVisible(boolean visible);

    public abstract View getView();

    /**
     * 为actionbar的title action绑定事件。
     *
     * @param actionClickListener 绑定的事件
     */
    public abstract void setActionListener(View.OnClickListener actionClickListener);

    /**
     * 设置Action文字的颜色。
     *
     * @param color 颜色
     */
    public void setTextColor(int color) { }

    /**
     * action 是否可以点击
     * @param enable 可以点击
     */
    public abstract void setEnabled(boolean enable);

    /**
     * Package-private; CoTitleBar uses it in removeAction and removeActionsByType.
     */
    int getType() {
        return type;
    }

    /**
     * 获取Action的Id
     * @return
     */
    @IdRes
    public int getResId() {
        return resId;
    }

    /**
     * 设置Action的Id
     */
    public void setResId(@IdRes int resId) {
        this.resId = resId;
    }

    final void assignViewId(@NonNull Context context) {
        if(getResId() != R.id.titlebar_unknow) {
            // Relies on createView returning the view already built, so subclasses call this only
            // after storing their view.
            View view = createView(context);
            view.setId(getResId());
        }
    }

    public static int leftPadding(Context context) {
        // Returns dp, not pixels: 20 on tablets, 8 otherwise. Callers convert it with dp2px.
        return DensityUtil.isTabletDevice(context) ? 20 : 8;
    }

    public static int rightPadding(Context context) {
        return DensityUtil.isTabletDevice(context) ? 20 : 8;
    }
}
