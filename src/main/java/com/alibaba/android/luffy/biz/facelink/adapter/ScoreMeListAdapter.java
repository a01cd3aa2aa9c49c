/*
 * Backs a RecyclerView list of senders, each row showing the sender's name and avatar image.
 * refreshData appends to or replaces the list and rebinds every row. Tapping an avatar opens that
 * sender's home page, using the id at the row's current position in the same list the rows were
 * bound from.
 */
package com.alibaba.android.luffy.biz.facelink.adapter;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.facelink.model.ScoreMeSenderBean;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class ScoreMeListAdapter extends RecyclerView.Adapter {
    private List<ScoreMeSenderBean> scoreList;

    private Context mContext;

    public ScoreMeListAdapter(Context mContext) {
        this.mContext = mContext;
        scoreList = new ArrayList<>();
    }

    /**
     * With isClear false the new entries go after the existing ones; with true they replace them.
     * notifyDataSetChanged rebinds every row because no changed range is tracked. data must be
     * non-null, since ArrayList.addAll throws on a null collection.
     */
    public void refreshData(List<ScoreMeSenderBean> data, boolean isClear) {
        if (isClear) {
            scoreList.clear();
        }
        scoreList.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_score_me_label, parent, false);
        return new ScoreMeHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ScoreMeSenderBean scoreMeSenderBean = scoreList.get(position);
        // A null entry leaves the recycled row showing whatever name and image it held before.
        if (scoreMeSenderBean != null) {
            ScoreMeHolder scoreMeHolder = (ScoreMeHolder) holder;
            scoreMeHolder.scoreName.setText(scoreMeSenderBean.getSenderName());
            scoreMeHolder.scoreAvatar.setImageURI(scoreMeSenderBean.getSenderAvatar());
        }
    }

    @Override
    public int getItemCount() {
        return scoreList.size();
    }

    private class ScoreMeHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView scoreAvatar;
        private TextView scoreName;

        public ScoreMeHolder(View itemView) {
            super(itemView);
            scoreName = (TextView) itemView.findViewById(R.id.tv_score_me_username);
            scoreAvatar = (SimpleDraweeView) itemView.findViewById(R.id.iv_score_me_avatar);
            scoreAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getLayoutPosition is negative while the holder has no layout position, so
                    // such a tap does nothing.
                    int pos = getLayoutPosition();
                    if (pos >= 0) {
                        // The id is read from the list at tap time rather than captured at bind
                        // time, so it follows the latest refreshData.
                        String userId = String.valueOf(scoreList.get(pos).getSenderId());
                        RBActivityLauncherUtils.enterUserHomeActivity(mContext, userId);
                    }
                }
            });
        }
    }


}
