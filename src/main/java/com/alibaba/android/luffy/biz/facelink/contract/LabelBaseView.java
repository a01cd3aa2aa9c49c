/*
 * Callbacks shared by the own and other-person label screens: a star search result, plus add and
 * delete outcomes carrying a success flag, the LabelResultListBean involved and its list position.
 */
package com.alibaba.android.luffy.biz.facelink.contract;

import com.alibaba.android.rainbow_data_remote.model.bean.FaceSearchStarBean;
import com.alibaba.android.rainbow_data_remote.model.bean.LabelResultListBean;

public interface LabelBaseView {
    void showSearchStarResultView(FaceSearchStarBean starBean);
    void showAddLabelView(boolean isAddSuccess,LabelResultListBean labelBean,int position,boolean isMyResultLabel);
    void showDeleteOneLabelsView(boolean isSuccess, LabelResultListBean labelResultListBean,int position);
    void showDeleteLabelView(boolean isSuccess, LabelResultListBean labelResultListBean,int position);
}
