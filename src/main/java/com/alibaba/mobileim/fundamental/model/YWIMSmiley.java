package com.alibaba.mobileim.fundamental.model;

import com.alibaba.mobileim.xplugin.expressionpkg.interfacex.IXExpression;
import com.alibaba.mobileim.xplugin.expressionpkg.interfacex.IXExpressionPkg;

import java.util.List;

/**
 * One tab of the smiley panel: the kit's smileys with their shortcuts (type 1), a package of
 * picture smileys (type 2) or a downloaded expression package (type 3), laid out
 * horizontalCount x verticalCount to a page.
 */
public class YWIMSmiley {

    public static final int TYPE_DEFAULT = 1;
    public static final int TYPE_PICTURE = 2;
    public static final int TYPE_EXPRESSION_PKG = 3;

    protected int type;
    protected int[] smileyResArray;
    protected String[] shortCuts;
    protected int indicatorIconResId;
    protected int horizontalCount = 7;
    protected int verticalCount = 3;
    private IXExpressionPkg expressionPkg;
    private List<IXExpression> expressionList;

    protected YWIMSmiley() {
    }

    /** A downloaded expression package: four to a row, two rows to a page. */
    public YWIMSmiley(IXExpressionPkg expressionPkg) {
        this.type = TYPE_EXPRESSION_PKG;
        this.expressionPkg = expressionPkg;
        this.horizontalCount = 4;
        this.verticalCount = 2;
    }

    public int getType() {
        return type;
    }

    public IXExpressionPkg getExpressionPkg() {
        return expressionPkg;
    }

    public List<IXExpression> getExpressionList() {
        return expressionList;
    }

    public void setExpressionList(List<IXExpression> expressionList) {
        this.expressionList = expressionList;
    }

    public int[] getSmileyResArray() {
        return smileyResArray;
    }

    public String[] getShortCuts() {
        return shortCuts;
    }

    public int getIndicatorIconResId() {
        return indicatorIconResId;
    }

    public int getHorizontalCount() {
        return horizontalCount;
    }

    public int getVerticalCount() {
        return verticalCount;
    }
}
