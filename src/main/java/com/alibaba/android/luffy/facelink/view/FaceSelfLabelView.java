/*
 * Extends the label callbacks with the user's own labels: the received list, a generated label,
 * and a label set to the home page with its position.
 */
package com.alibaba.android.luffy.facelink.view;

import com.alibaba.android.rainbow_data_remote.model.bean.FaceLinkSelfLabelBean;
import com.alibaba.android.rainbow_data_remote.model.bean.LabelResultListBean;

public interface FaceSelfLabelView extends FaceLabelView {

    // 展示自己获得的标签
    void showSelfGetLabelsView(FaceLinkSelfLabelBean labels);

    // 显示自己生成的标签
    void showSelfGenLabelView(String label);

    // 显示设置到主页的标签
    void showLabelToHomePage(LabelResultListBean addLabelTips, int pos);
}
