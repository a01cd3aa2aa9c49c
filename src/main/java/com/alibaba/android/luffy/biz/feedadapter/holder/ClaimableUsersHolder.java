/*
 * Shows a vertical card of claimable users in the feed. createClaimableUsersHolder inflates the
 * layout, the constructor finds the ClaimableUsersContainer and wires the "all" entrance to an
 * ARouter route, and onBindClaimableUserHolder hands each user list to the container.
 */
package com.alibaba.android.luffy.biz.feedadapter.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.home.view.ClaimableUsersContainer;
import com.alibaba.android.rainbow_data_remote.model.community.aoimeet.ClaimableUserBean;

import java.util.ArrayList;

/**
 * 可领取用户样式holder
 */
public class ClaimableUsersHolder extends RecyclerView.ViewHolder {
    private ClaimableUsersContainer usersContainer;

    /**
     * 跳转全部可领取用户列表
     */
    private View.OnClickListener navigateAllListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The id check limits the listener to the entrance_all view it is set on.
            if (R.id.entrance_all == v.getId()) {
                ARouter.getInstance().build("/rainbow/fencemeet/chaimableusers").navigation(v.getContext());
            }
        }
    };

    /**
     * Private, so holders come only from the factory method, which prepares the root's layout.
     */
    private ClaimableUsersHolder(View rootView) {
        super(rootView);
        usersContainer = (ClaimableUsersContainer) itemView.findViewById(R.id.user_container);
        itemView.findViewById(R.id.entrance_all).setOnClickListener(navigateAllListener);
    }

    public static ClaimableUsersHolder createClaimableUsersHolder(@NonNull ViewGroup parent) {
        // Inflated with no parent, so no layout params come from one; full width, wrapped height
        // and vertical orientation are set here instead.
        LinearLayout rootGroup = (LinearLayout) View.inflate(parent.getContext(), R.layout.claimable_user_layout, null);
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rootGroup.setLayoutParams(layoutParams);
        rootGroup.setOrientation(LinearLayout.VERTICAL);
        return new ClaimableUsersHolder(rootGroup);
    }

    public void onBindClaimableUserHolder(ArrayList<ClaimableUserBean> users) {
        // The container does all the rendering; this holder keeps no reference to the list.
        usersContainer.updateUsers(users);
    }
}
