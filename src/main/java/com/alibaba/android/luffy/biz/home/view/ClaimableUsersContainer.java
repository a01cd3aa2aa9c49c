/*
 * Shows a horizontal row of user cards, one per ClaimableUserBean, inflated from an item layout.
 * updateUsers replaces the whole list and rebuilds every child view. Each card shows an avatar
 * thumbnail and a seen count, and the bean is stored as the tag on both clickable views. A tap on
 * the avatar or the go-home view reads that tag and opens the face label page for that user
 * through ARouter, then records a click event.
 */
package com.alibaba.android.luffy.biz.home.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.tools.OssImageUrlBuilder;
import com.alibaba.android.rainbow_data_remote.model.community.aoimeet.ClaimableUserBean;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;
import com.alibaba.rainbow.commonui.DisplayUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class ClaimableUsersContainer extends LinearLayout implements View.OnClickListener {

    /**
     * Right margin placed after each card, converted from dp once when the class loads.
     */
    private static final int itemMargin = DisplayUtils.dp2px(20.0F);
    /**
     * Avatar size in pixels, used for both the thumbnail request and the corner radius.
     */
    private static final int avatarSize = DisplayUtils.dp2px(80.0F);

    /**
     * Owned copy of the users shown; it is only replaced through updateUsers.
     */
    private ArrayList<ClaimableUserBean> claimableUsers = new ArrayList<>();

    public ClaimableUsersContainer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

    }

    private View createUserView(ClaimableUserBean user) {
        // Inflated with a null parent, so the layout params are set in code below.
        View userView = View.inflate(getContext(), R.layout.claimable_user_item, null);

        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        layoutParams.rightMargin = itemMargin;
        userView.setLayoutParams(layoutParams);
        SimpleDraweeView avatarView = userView.findViewById(R.id.avatar);
        TextView peepTimesView = userView.findViewById(R.id.peep_times);
        TextView gotoHomeView = userView.findViewById(R.id.goto_home);

        RoundingParams roundingParams = new RoundingParams();
        roundingParams.setRoundAsCircle(true);
        // A corner radius of half the avatar size rounds the image fully, provided the view is
        // avatarSize square.
        avatarView.setHierarchy(
                GenericDraweeHierarchyBuilder.newInstance(getResources())
                        .setRoundingParams(RoundingParams.fromCornersRadius(avatarSize / 2))
                        .build()
        );

        // The thumbnail is requested at the display size, so no larger image is fetched than is
        // shown.
        avatarView.setImageURI(OssImageUrlBuilder.getThumbnailUrl(user.getAvatar(), avatarSize, false));
        peepTimesView.setText(
                (user.getSeenTimes()) + getResources().getString(R.string.seen_times)
        );
        // Both clickable views carry the bean, so onClick needs no index lookup.
        gotoHomeView.setTag(user);
        avatarView.setTag(user);
        avatarView.setClickable(true);
        avatarView.setOnClickListener(this);
        gotoHomeView.setClickable(true);
        gotoHomeView.setOnClickListener(this);
        return userView;
    }

    private void rebuildViews() {
        // Every call discards all existing cards, so the row always matches claimableUsers
        // exactly.
        removeAllViews();
        for (int i = 0; i < claimableUsers.size(); i++) {
            View userView = createUserView(claimableUsers.get(i));
            addView(userView);
        }
    }

    /**
     * 打开他人face界面
     */
    private void openFaceLabel(ClaimableUserBean user) {
        // The tapped user's refer id and avatar URL are passed to the face label route; the other
        // extras are fixed values.
        ARouter
                .getInstance()
                .build("/rainbow/face/other/label")
                .withString("extra_add_label_refer_id", user.getReferId())
                .withString("extra_remote_face_url", user.getAvatar())
                .withInt("extra_face_link_type", 0)
                .withBoolean("extra_compare_star_again_click", false)
                .withBoolean("extra_is_show_star_dialog", false)
                .navigation(getContext());
        AnalyticsTracker.onUTPageClick("Page_LANHome", "homepage_mystery");
    }

    @Override
    public void onClick(View v) {
        // Only the two tagged views are handled; for them the cast to ClaimableUserBean holds.
        if (v.getId() == R.id.goto_home || v.getId() == R.id.avatar) {
            openFaceLabel((ClaimableUserBean) v.getTag());
        }
    }

    public void updateUsers(List<ClaimableUserBean> claimableUsers) {
        // A null list is treated as empty and clears the row.
        this.claimableUsers.clear();
        if (claimableUsers != null) {
            this.claimableUsers.addAll(claimableUsers);
        }
        rebuildViews();
    }
}
