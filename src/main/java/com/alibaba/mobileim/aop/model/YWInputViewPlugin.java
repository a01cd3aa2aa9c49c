/*
 * Wraps one custom button view of the bottom input panel with an id, a hide flag and an index. The
 * hide flag starts false and the index starts at 0 until setIndex is called. compareTo orders
 * plugins by ascending index, and on equal index by descending id.
 */
package com.alibaba.mobileim.aop.model;

import android.view.View;

/**
 * 底部输入面板(YWInputView)上的自定义图标按钮(PluginKeyboard)实体类model
 */
public class YWInputViewPlugin implements Comparable<YWInputViewPlugin> {
    private View view;
    private boolean needHide;
    private int index;
    private int id;

    public YWInputViewPlugin(final View view, final int id) {
        this.view = view;
        this.id = id;
        needHide = false;
    }

    public void setNeedHide(final boolean needHide) {
        this.needHide = needHide;
    }

    public void setIndex(final int index) {
        this.index = index;
    }

    public View getView() {
        return view;
    }

    public int getId() {
        return id;
    }

    public int getIndex() {
        return index;
    }

    public boolean isNeedHide() {
        return needHide;
    }

    /**
     * With equal index, ids 3 and 7 give 7 - 3 = 4, so the plugin with id 7 sorts before the one
     * with id 3. Different indexes sort lowest first.
     */
    @Override
    public int compareTo(YWInputViewPlugin another) {
        if (index != another.getIndex()) {
            return index - another.getIndex();
        }
        return another.getId() - id;
    }
}
