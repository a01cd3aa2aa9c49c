/*
 * Shows tribe members in a grid in which entries carrying the add or delete sentinel uid render as
 * operation buttons and all other entries render as member cells. The view type is the entry's uid
 * cast to int, so onCreateViewHolder and onBindViewHolder both branch on the same two sentinel
 * values and their casts must agree. setTribeMembersList copies the caller's list and swaps it in
 * on the Activity's UI thread. Clicks look the bean up by layout position and open either the
 * member operation screen or the member's home screen.
 */
package com.alibaba.android.luffy.biz.chat.tribe;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.tools.ActivityStack;
import com.alibaba.android.luffy.tools.OssImageUrlBuilder;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.rainbow_data_remote.model.bean.TribeMemberBean;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * 群成员管理的网格视图adapter
 */

public class TribeMemberAdapter3 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Sentinel uid values placed in the member list to mark the add and delete buttons;
     * getItemViewType passes them through unchanged as view types.
     */
    public static final int ADD_BUTTON_UID = -1;
    public static final int DELETE_BUTTON_UID = -2;

    /**
     * Replaced only inside the UI-thread runnable of setTribeMembersList; click handlers index
     * into it by layout position.
     */
    private List<TribeMemberBean> members;

    private Context context;
    /**
     * Applied as both width and height, in pixels, of the avatar and of the operation icon.
     */
    private int avatarSize;
    private long tribeId;
    /**
     * Not used for rendering; it is only forwarded to the member operation screen.
     */
    private boolean canManage;

    public TribeMemberAdapter3(Context context, int avatarSize, long tribeId, boolean canManage) {
        this.context = context;
        members = new ArrayList<>();
        this.avatarSize = avatarSize;
        this.tribeId = tribeId;
        this.canManage = canManage;
    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A real uid is truncated to int here, which is harmless because only the two sentinel
        // values are tested; e.g. uid -2 gives type -2 and an operation layout, while uid 10086
        // gives type 10086 and a member layout.
        return (int) members.get(position).getUid().longValue();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        TribeMemberBean bean = members.get(position);
        if (bean != null) {
            // Must test the same values as onCreateViewHolder, otherwise the cast below would meet
            // a holder of the other class and throw ClassCastException.
            if (bean.getUid() == ADD_BUTTON_UID || bean.getUid() == DELETE_BUTTON_UID) {
                OperationViewHolder holder = (OperationViewHolder) viewHolder;
                ViewGroup.LayoutParams layoutParams = holder.operationIcon.getLayoutParams();
                // Width and height are set on every bind so every cell is square at avatarSize.
                layoutParams.width = layoutParams.height = avatarSize;
                holder.operationIcon.setLayoutParams(layoutParams);
                if (bean.getUid() == DELETE_BUTTON_UID) {
                    holder.operationIcon.setImageResource(R.drawable.ico_tribe_manage_delete);
                } else {
                    holder.operationIcon.setImageResource(R.drawable.ico_tribe_manage_add);
                }
            } else {
                MemberViewHolder holder = (MemberViewHolder) viewHolder;
                holder.avatar.setImageURI(OssImageUrlBuilder.getSmallCircleAvatarUrl(bean.getAvatar()));
                ViewGroup.LayoutParams layoutParams = holder.avatar.getLayoutParams();
                layoutParams.width = layoutParams.height = avatarSize;
                holder.avatar.setLayoutParams(layoutParams);
                // Both branches set visibility because holders are reused, and a stale indicator
                // would otherwise carry over from a previous member.
                if (bean.getAoiState().equals("i")) {
                    holder.aoiIndicator.setVisibility(View.VISIBLE);
                } else {
                    holder.aoiIndicator.setVisibility(View.GONE);
                }
                holder.nicknameText.setText(bean.getName());
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if (viewType == ADD_BUTTON_UID || viewType == DELETE_BUTTON_UID) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_tribe_user_manage_operation, parent, false);
            viewHolder = new OperationViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.item_tribe_user_manage, parent, false);
            viewHolder = new MemberViewHolder(view);
        }

        return viewHolder;
    }

    public void setTribeMembersList(List<TribeMemberBean> list) {
        // The copy is taken on the calling thread, so later changes to the caller's list don't
        // reach the adapter; a null list clears the grid.
        final List<TribeMemberBean> copy = new ArrayList<>();
        if (list != null) {
            copy.addAll(list);
        }
        ((Activity) context).runOnUiThread(() -> {
            members.clear();
            members.addAll(copy);
            notifyDataSetChanged();
        });
    }

    /**
     * Holder for the add and delete buttons; the sentinel uid of the clicked entry decides which
     * operation screen is opened.
     */
    class OperationViewHolder extends RecyclerView.ViewHolder {

        private ImageView operationIcon;

        public OperationViewHolder(View itemView) {
            super(itemView);
            operationIcon = (ImageView) itemView.findViewById(R.id.iv_tribe_user_manage_operation);

            itemView.setOnClickListener(view -> {
                // getLayoutPosition is negative (NO_POSITION) while the item isn't laid out, so
                // the click is ignored instead of indexing out of range.
                int position = getLayoutPosition();
                if (position < 0) {
                    return;
                }
                long uid = members.get(position).getUid();
                // Defaults serve the delete button (type 1, request 16); the add sentinel switches
                // to type 2 and request 17.
                int type = 1;
                int requestCode = 16;
                if (uid == ADD_BUTTON_UID) {
                    type = 2;
                    requestCode = 17;
                }
                // Launches from the activity on top of ActivityStack and does nothing when there
                // is none.
                if (ActivityStack.getInstance().getTopActivity() != null) {
                    RBActivityLauncherUtils.enterTribeMemberOperationActivity(ActivityStack.getInstance().getTopActivity(), type, canManage, String.valueOf(tribeId), requestCode);
                }
            });
        }
    }

    /**
     * Holder for a real member cell; clicking opens that member's home screen.
     */
    class MemberViewHolder extends RecyclerView.ViewHolder {

        private SimpleDraweeView avatar;
        private ImageView aoiIndicator;
        private TextView nicknameText;

        public MemberViewHolder(View itemView) {
            super(itemView);
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.iv_tribe_user_manage_avatar);
            aoiIndicator = (ImageView) itemView.findViewById(R.id.iv_tribe_user_manage_aoi);
            nicknameText = (TextView) itemView.findViewById(R.id.tv_tribe_user_manage_nickname);

            itemView.setOnClickListener(view -> {
                int position = getLayoutPosition();
                if (position < 0) {
                    return;
                }
                // The uid is passed as a string.
                RBActivityLauncherUtils.enterUserHomeActivity(context, String.valueOf(members.get(position).getUid()));
            });
        }
    }
}
