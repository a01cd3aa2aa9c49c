/*
 * Keeps the rows of a list of nearby users, whose data is replaced through refreshData or extended
 * through addData. After either change it drops a trailing row that repeats the previous row's
 * referId, then redraws the whole list. Each row is bound by FenceMeetItemViewHolder. One shared
 * click listener reads the row index from the clicked view's tag and opens a screen for that
 * entry's referId.
 */
package com.alibaba.android.luffy.biz.fencemeet;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.tools.ActivityStack;
import com.alibaba.android.luffy.widget.FenceMeetItemViewHolder;
import com.alibaba.android.rainbow_data_remote.model.community.aoimeet.AoiMeetUserBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 圈内缘分
 */
public class FenceMeetRecyclerAdapter extends RecyclerView.Adapter{

    /**
     * Owned by the adapter and never replaced, so the list that getList returns always reflects
     * later refreshes and appends.
     */
    private List<AoiMeetUserBean> mList = new ArrayList<>();

    /**
     * A null list clears every row. The view is redrawn in all cases.
     */
    public void refreshData(List<AoiMeetUserBean> list) {
        mList.clear();
        if(list != null) {
            mList.addAll(list);
        }
        filterList();
        notifyDataSetChanged();
    }

    /**
     * Null or empty input returns before any redraw, so the current rows stay as they are.
     */
    public void addData(List<AoiMeetUserBean> list) {
        if(list == null || list.size() == 0) {
            return;
        }
        mList.addAll(list);
        filterList();
        notifyDataSetChanged();
    }

    // 去掉后台返回的重复数据
    private void filterList() {
        // Only the final pair is compared, so at most one entry is removed per call. For example,
        // referIds [a, b, b] become [a, b], while [a, a, b] is left unchanged. The last entry's
        // referId must be non-null, because equals is called on it.
        int size = mList.size();
        if(size >= 2) {
            AoiMeetUserBean user0 = mList.get(size - 1);
            AoiMeetUserBean user1 = mList.get(size - 2);
            if(user0.getReferId().equals(user1.getReferId())) {
                mList.remove(size - 1);
            }
        }
    }

    public List<AoiMeetUserBean> getList() {
        return mList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(FenceMeetItemViewHolder.getLayoutID(), parent, false);
        // Every holder gets the same listener, which finds its row through the index held in the
        // view's tag.
        return new FenceMeetItemViewHolder(view, mOnClickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position){
        // The holder is also given the index of the last row; with five items that value is 4.
        AoiMeetUserBean bean = mList.get(position);
        ((FenceMeetItemViewHolder)holder).onBindViewHolder(bean, position, getItemCount() - 1);

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    private String getDistanceString(int distance) {
        Context context = RBApplication.getInstance();
        String msg;
        float ratio = distance / 1000;
        if(ratio == 0) {
            msg = distance + context.getResources().
                    getString(R.string.distance_meter);
        } else {
            msg = ratio
                    + context.getResources().
                    getString(R.string.distance_kilometer);
        }
        return msg;
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag must hold an Integer row index. The range check makes clicks on indices no
            // longer in the list do nothing.
            int position = (int)v.getTag();
            if(position < 0 || position >= mList.size()) {
                return;
            }
            AoiMeetUserBean item = mList.get(position);
            // A refer type of exactly "u" opens the user's home page tagged with the "fence_meet"
            // source. Any other type, including null, opens the mystery-man screen for the same
            // referId.
            if("u".equals(item.getReferType())) {
                RBActivityLauncherUtils.enterUserHomeActivity(ActivityStack.getInstance().
                        getTopActivity(), item.getReferId(), "fence_meet");
            } else {
                RBActivityLauncherUtils.enterMysteryManActivity(ActivityStack.getInstance().
                        getTopActivity(), item.getReferId());
            }

        }
    };

}
