/*
 * Holds the score rows shown by ScoreActivity and binds each row to an avatar and a nickname. Each
 * bound row stores its position as its view's tag. A single shared click listener reads that tag
 * to open the sender's home page from the top activity. refreshList replaces the rows and
 * loadMoreList appends to them, and each change is followed by a full notifyDataSetChanged.
 */
package com.alibaba.android.luffy.biz.score;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.tools.ActivityStack;
import com.alibaba.android.luffy.tools.OssImageUrlBuilder;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostScoreModel;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class ScoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * getScoreList returns this instance itself, so the activity's last-row cursor and its
     * published event both see the live list.
     */
    private ArrayList<PostScoreModel> scoreList = new ArrayList<>();

    private class ScoreViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView avatarView;
        TextView nicknameView;

        View rootView;

        public ScoreViewHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.is_avatar);
            nicknameView = itemView.findViewById(R.id.is_nickname);

            rootView = itemView;
            itemView.setOnClickListener(clickListener);
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the position set in onBindViewHolder. The bounds check skips a stale tag
            // left from before a refresh shrank the list, for example tag 25 after a refresh down
            // to 10 rows.
            int position = (int) v.getTag();
            if (position >= scoreList.size()) {
                return;
            }

            PostScoreModel item = scoreList.get(position);

            RBActivityLauncherUtils.enterUserHomeActivity(ActivityStack.getInstance().getTopActivity(),
                    Long.toString(item.getSenderId()));
        }
    };

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_score, parent, false);

        return new ScoreViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ScoreViewHolder realHolder = (ScoreViewHolder) holder;

        PostScoreModel item = scoreList.get(position);

        // The avatar is loaded at the small circle size built by OssImageUrlBuilder rather than
        // from the raw stored value.
        realHolder.avatarView.setImageURI(OssImageUrlBuilder.getSmallCircleAvatarUrl(item.getSenderAvatar()));
        realHolder.nicknameView.setText(item.getSenderName());
        realHolder.rootView.setTag(position);
    }




    @Override
    public int getItemCount() {
        return scoreList.size();
    }

    public ArrayList<PostScoreModel> getScoreList() {
        return scoreList;
    }

    public void loadMoreList(List<PostScoreModel> moreScoreList) {
        // An empty page is ignored without a redraw, so the rows and the scroll position stay as
        // they were.
        if (moreScoreList == null || moreScoreList.size() == 0) {
            return;
        }

        this.scoreList.addAll(moreScoreList);
        this.notifyDataSetChanged();
    }

    public void refreshList(List<PostScoreModel> scoreList) {
        this.scoreList.clear();
        // A null list leaves the adapter empty rather than keeping the old rows.
        if (scoreList != null) {
            this.scoreList.addAll(scoreList);
        }
        this.notifyDataSetChanged();
    }
}
