/*
 * Feed row that shows star-wall users under a title built from the current city AOI name and a
 * fixed string resource. The factory inflates the starwall layout without a parent, then gives it
 * full-width, wrap-content LinearLayout params and vertical orientation. The bind acts only on
 * posts of type "starwall". It takes the user list from its caller rather than from the post.
 * updateUsers pushes a new list into the container without a rebind.
 */
package com.alibaba.android.luffy.biz.feedadapter.holder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.home.view.StarWallUsersContainer;
import com.alibaba.android.map.AMapManager;
import com.alibaba.android.rainbow_data_remote.model.community.post.FeedPostBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostModel;
import com.alibaba.android.rainbow_data_remote.model.community.post.SubStarFaceRankContent;

import java.util.List;

/**
 * @Description Feed流
 */

public class StarWallRanksHolder extends RecyclerView.ViewHolder {
    public final TextView titleView;
    private StarWallUsersContainer starWallUsers;

    @SuppressLint("SetTextI18n")
    private StarWallRanksHolder(View itemView) {
        super(itemView);
        starWallUsers = (StarWallUsersContainer) itemView.findViewById(R.id.user_container);
        Context context = itemView.getContext();
        AMapManager mapManager = AMapManager.getInstance(context);
        titleView = (TextView) itemView.findViewById(R.id.star_wall_title);
        // The title is set at creation, so it shows before any bind.
        titleView.setText(mapManager.getCityAoiName() + context.getResources().getString(R.string.star_wall_users));
    }

    public static StarWallRanksHolder createStarWallRanksHolder(ViewGroup parent) {
        // Inflating with a null parent leaves the root without layout params, so they are set
        // explicitly on the next line.
        LinearLayout linearLayout = (LinearLayout) View.inflate(parent.getContext(), R.layout.starwall_user_layout, null);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        return new StarWallRanksHolder(linearLayout);
    }

    @SuppressLint("SetTextI18n")
    public void onBindStarWallRanksHolder(FeedPostBean feedPost, List<SubStarFaceRankContent> list) {
        if (feedPost == null) {
            return;
        }

        PostModel post = feedPost.getPost();
        // Each matching bind also rebuilds the title from the map manager, so a changed AOI name
        // is shown.
        if ("starwall".equals(post.getOtherContentType())) {
            starWallUsers.updateUsers(list);
            titleView.setText(AMapManager.getInstance().getCityAoiName() + titleView.getContext().getResources().getString(R.string.star_wall_users));
        }
    }

    public void updateUsers(List<SubStarFaceRankContent> list) {
        // The null check lets callers push a list at any time without failing.
        if (starWallUsers != null) {
            starWallUsers.updateUsers(list);
        }
    }
}
