/*
 * Callback contract through which a bubble view reports taps, long presses, upward flings and
 * moves, plus add-label, add-friend and avatar taps, to its host.
 */
package com.alibaba.android.luffy.biz.bubble;

import com.alibaba.android.rainbow_data_remote.model.bean.LabelResultListBean;

public interface BubbleActionListener {
    //点击事件
    void onClick(LabelResultListBean point, int xy);

    //点击添加标签
    void onClickAddLabel();

    //点击添加好友
    void onClickAddFriend(String label);

    //点击头像
    void onClickAvatar();

    //滑动事件
    void onFlingUp();

    //长按事件
    void onLongClick(LabelResultListBean point, int xy);

    //移动事件
    void onMove(int x, int y);

}
