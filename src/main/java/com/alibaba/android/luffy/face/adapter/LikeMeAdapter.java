/*
 * Lists users who liked the current user as rows of name and avatar, or a single placeholder row
 * once a load has returned nothing. refreshData replaces or extends the list, marks the adapter
 * loaded and notifies the view; before the first call no rows are shown. Tapping an avatar opens
 * that sender's home page, using the holder's layout position to find the item.
 */
package com.alibaba.android.luffy.face.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.facelink.model.FaceLinkScoreItem;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class LikeMeAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<FaceLinkScoreItem> items;
    /**
     * False until the first refreshData, which keeps the placeholder row hidden before any data
     * has arrived.
     */
    private boolean loaded = false;
    private final int TYPE_NULL_PAGE = 0; //空页面
    private final int TYPE_ITEM = 1; //普通Item

    public LikeMeAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        if(!loaded) {
            return 0;
        }
        // Once loaded, an empty list reports one placeholder row; for example, 0 items give 1 row
        // and 5 items give 5 rows.
        return items.size() == 0 ? 1 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (items.size() == 0) {
            return TYPE_NULL_PAGE;
        }
        return TYPE_ITEM;
    }

    /**
     * When needStopLoadmore is true, the list is cleared and replaced; when false, the new items
     * are appended after the existing ones. A null list adds nothing but still marks the adapter
     * loaded.
     */
    public void refreshData(List<FaceLinkScoreItem> datas, boolean needStopLoadmore) {
        if(needStopLoadmore) {
            items.clear();
        }
        loaded = true;
        if(datas != null) {
            items.addAll(datas);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The placeholder sets its icon and hint in its constructor, so there is nothing to bind.
        if (holder instanceof LikeMeNullHolder) {
            return;
        }
        if (holder instanceof LikeMeHolder) {
            FaceLinkScoreItem item = items.get(position);
            if (item != null) {
                ((LikeMeHolder) holder).username.setText(item.getSenderName());
                ((LikeMeHolder) holder).avatar.setImageURI(item.getSenderAvatar());
            }
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        if(viewType == TYPE_NULL_PAGE) {
            v = LayoutInflater.from(context).inflate(R.layout.item_face_msg_null_page, parent, false);
            return new LikeMeNullHolder(v);
        } else {
            v = LayoutInflater.from(context).inflate(R.layout.item_score_me_label, parent, false);
            return new LikeMeHolder(v);
        }
    }

    private class LikeMeNullHolder extends RecyclerView.ViewHolder {
        TextView nullText;
        ImageView nullIcon;
        public LikeMeNullHolder(View v) {
            super(v);
            nullText = v.findViewById(R.id.ifmnp_null_text);
            nullIcon = v.findViewById(R.id.ifmnp_null_icon);
            nullIcon.setImageResource(R.drawable.icon_like_me_null);
            nullText.setText(R.string.like_null_hint);
        }
    }

    private class LikeMeHolder extends RecyclerView.ViewHolder {
        private TextView username;
        private SimpleDraweeView avatar;

        LikeMeHolder(View v) {
            super(v);
            username = v.findViewById(R.id.tv_score_me_username);
            avatar = v.findViewById(R.id.iv_score_me_avatar);

            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A position of -1 means the holder is not laid out, so the tap is skipped
                    // instead of indexing items with it.
                    int i = getLayoutPosition();
                    if (i < 0) {
                        return;
                    }
                    String senderId = String.valueOf(items.get(i).getSenderId());
                    RBActivityLauncherUtils.enterUserHomeActivity(context, senderId);
                }
            });
        }
    }
}
