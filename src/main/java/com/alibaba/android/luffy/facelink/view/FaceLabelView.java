/*
 * Callbacks for label results: adding, deleting one label, deleting, and a star lookup for a face.
 * Each label result carries a success flag, the affected item and its int position.
 */
package com.alibaba.android.luffy.facelink.view;

import com.alibaba.android.rainbow_data_remote.model.bean.AddLabelBean;
import com.alibaba.android.rainbow_data_remote.model.bean.FaceSearchStarBean;
import com.alibaba.android.rainbow_data_remote.model.bean.LabelResultListBean;

/**
 * Base for FaceLinkLabelView and FaceSelfLabelView.
 */
public interface FaceLabelView {

    // 展示添加标签结果
    void showAddLabelView(boolean isSuc, AddLabelBean addLabelInfo, LabelResultListBean refactorItem, int pos, boolean isSelf, boolean isReject);

    // 展示删除单个标签结果
    void showDeleteOneLabelsView(boolean isSuc, LabelResultListBean deleteItem, int pos);

    // 删除标签
    void showDeleteLabelView(boolean isSuc, LabelResultListBean deleteItem, int pos);

    // 显示人脸搜到的明星信息
    void showSearchStarResultView(FaceSearchStarBean info);
}
