/*
 * Adds the user's own label list and a label generation result, given as a string.
 */
package com.alibaba.android.luffy.biz.facelink.contract;

import com.alibaba.android.rainbow_data_remote.model.bean.FaceLinkSelfLabelBean;

public interface LabelSelfView extends LabelBaseView{

    void showSelfGetLabelsView(FaceLinkSelfLabelBean labelBean);
    void showSelfGenLabelView(String cloned_time);
}
