/*
 * Declares the callbacks a bubble handler receives: tap and long press on a label bean with a
 * count, avatar tap, upward fling, and two add actions.
 */
package com.alibaba.android.luffy.biz.bubble;

import com.alibaba.android.rainbow_data_remote.model.bean.LabelResultListBean;

public interface BubbleClickListener {
    void onClick(LabelResultListBean bean, int selfCount);
    void onLongClick(LabelResultListBean bean, int selfCount);
    void onClickAvatar();
    void onFlingUp();
    void onClickAddLabel();
    void onClickAddFriend(String lableName);
}
