/*
 * Feed row that lists star-wall users for posts of type "s", taking the list from the post's
 * detail. Creation inflates the starwall layout against the parent without attaching it, replaces
 * its params with full-width, wrap-content LinearLayout params and sets vertical orientation. The
 * title starts as the city AOI name plus a fixed string. A bind replaces that name with the first
 * listed user's AOI name when it is non-empty.
 */
package com.alibaba.android.luffy.biz.feedadapter.holder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.home.view.StarWallUsersContainer;
import com.alibaba.android.map.AMapManager;
import com.alibaba.android.rainbow_data_remote.model.community.post.FeedPostBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostContentDetail;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostModel;
import com.alibaba.android.rainbow_data_remote.model.community.post.SubStarFaceRankContent;

import java.util.List;

/**
 * @Description Feed流
 */

public class StarWallUsersHolder extends RecyclerView.ViewHolder {
    private final TextView titleView;
    private StarWallUsersContainer starWallUsers;

    @SuppressLint("SetTextI18n")
    private StarWallUsersHolder(View itemView) {
        super(itemView);
        starWallUsers = itemView.findViewById(R.id.user_container);
        Context context = itemView.getContext();
        AMapManager mapManager = AMapManager.getInstance(context);
        titleView = itemView.findViewById(R.id.star_wall_title);
        // This is the default title from the map manager's current AOI name. A bind may override
        // it.
        titleView.setText(mapManager.getCityAoiName() + context.getResources().getString(R.string.star_wall_users));
    }

    public static StarWallUsersHolder createStarWallUsersHolder(ViewGroup parent) {
        // Inflating with the parent and false resolves the root's layout attributes without adding
        // it to the parent, because RecyclerView attaches item views itself.
        View linearLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.starwall_user_layout, parent, false);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ((LinearLayout) linearLayout).setOrientation(LinearLayout.VERTICAL);
        return new StarWallUsersHolder(linearLayout);
    }

    @SuppressLint("SetTextI18n")
    public void onBindStarWallUsersHolder(FeedPostBean feedPost) {
        if (feedPost == null) {
            return;
        }

        PostModel post = feedPost.getPost();
        if (post == null) {
            return;
        }

        if ("s".equals(post.getOtherContentType())) {
            PostContentDetail postDetail = post.getPostDetail();
            // A missing detail passes null to updateUsers, the same value a post without a list
            // produces.
            List<SubStarFaceRankContent> list = postDetail == null ? null : postDetail.getSubStarFaceRankContentList();
            starWallUsers.updateUsers(list);

            // If the list is empty or the first AOI name is blank, the title is left unchanged, so
            // a reused holder keeps the title it had before.
            if (list != null && !list.isEmpty()) {
                String aoiName = list.get(0).getAoiName();
                if (!TextUtils.isEmpty(aoiName)) {
                    titleView.setText(aoiName + titleView.getContext().getResources().getString(R.string.star_wall_users));
                }
            }
        }
    }
}
