/*
 * Holds the fence-meet user list for a RecyclerView, binds each entry through FeedMeetViewHolder
 * and routes taps to the matching profile screen. Callers replace the list with refreshData or
 * append a page with addData. Both then drop a trailing entry that repeats the previous referId
 * and redraw every row.
 */
package com.alibaba.android.luffy.biz.fencemeet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.tools.ActivityStack;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.widget.FeedMeetViewHolder;
import com.alibaba.android.rainbow_data_remote.model.community.aoimeet.AoiMeetUserBean;

import java.util.ArrayList;
import java.util.List;

public class FenceMeetAdapter extends RecyclerView.Adapter {

    private List<AoiMeetUserBean> userList = new ArrayList<AoiMeetUserBean>();

    /**
     * Reads the Integer position tag from the clicked view and bounds-checks it against userList.
     * Entries whose referType is "u" open that user's home with the source "fence_meet", and any
     * other type opens the mystery-man screen, both from the activity on top of the stack.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int)v.getTag();
            if (position >= 0 && position < userList.size() && ActivityStack.getInstance().getTopActivity()!=null) {
                AoiMeetUserBean dataBean = userList.get(position);
                if ("u".equals(dataBean.getReferType())) {
                    RBActivityLauncherUtils.enterUserHomeActivity(ActivityStack.getInstance().getTopActivity(), dataBean.getReferId(), "fence_meet");
                } else {
                    RBActivityLauncherUtils.enterMysteryManActivity(ActivityStack.getInstance().getTopActivity(), dataBean.getReferId());
                }
            }
        }
    };


    /**
     * Compares only the last two entries: [A, B, B] becomes [A, B], while [A, B, A] or a repeat
     * earlier in the list is kept.
     */
    private void removeDuplicateLast() {
        int size = userList.size();
        if (size < 2) {
            return;
        }

        AoiMeetUserBean lastData = userList.get(size - 1);
        AoiMeetUserBean lastSecondData = userList.get(size - 2);
        if (lastData.getReferId().equals(lastSecondData.getReferId())) {
            userList.remove(size - 1);
        }
    }

    /**
     * distance / K is integer division done before the float conversion, so the value is whole
     * kilometres. For example, 850 gives "850" plus the meter string, and 1500 gives num 1.0 and
     * "1.0" plus the kilometer string.
     */
    private String formatDistance(int distance) {

        Context context = RBApplication.getInstance();
        int K = 1000;
        float num = distance / K;

        if (num == 0)// val/1000 = 0,use meter
        {
            return distance + context.getResources().getString(R.string.distance_meter);
        } else //val/1000 > 0,use kilometer
        {
            String numStr = 0 + num + "";
            return numStr + context.getResources().getString(R.string.distance_kilometer);
        }
    }

    /**
     * Null or empty pages are ignored, so they cause no redraw.
     */
    public void addData(List<AoiMeetUserBean> result) {
        if (result == null || result.size() == 0) {
            return;
        }
        userList.addAll(result);
        removeDuplicateLast();
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return userList.size();
    }

    /**
     * Returns the live list rather than a copy, so changes made through it are not followed by
     * notifyDataSetChanged.
     */
    public List<AoiMeetUserBean> getList() {
        return userList;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AoiMeetUserBean userBean = userList.get(position);

        FeedMeetViewHolder viewHolder = (FeedMeetViewHolder) holder;
        viewHolder.onBindViewHolder(userBean, position, getItemCount() - 1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(parent.getContext()).inflate(FeedMeetViewHolder.getLayoutID(), parent, false);
        return new FeedMeetViewHolder(layout,itemClickListener);
    }

    public void refreshData(List<AoiMeetUserBean> result) {
        userList.clear();
        if (result != null) {
            userList.addAll(result);
        }
        removeDuplicateLast();
        notifyDataSetChanged();
    }

}
