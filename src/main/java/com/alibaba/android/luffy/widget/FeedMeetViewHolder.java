/*
 * Recycler view holder for one user card. The constructor looks up its views and styles the label
 * layout once, and three onBindViewHolder overloads fill it from different beans. The
 * AoiMeetUserBean bind shows avatar, blurred avatar, distance, gender and name, and sets the
 * bottom margin. The ClaimableUserBean bind hides the user info block and shows only avatars and
 * labels. The FaceLinkOtherLabelBean bind shows a fixed mystery name and hides distance and
 * gender. Every bind returns early on a null bean and touches only the views it sets.
 */
package com.alibaba.android.luffy.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.tools.OssImageUrlBuilder;
import com.alibaba.android.rainbow_data_remote.model.bean.FaceLinkOtherLabelBean;
import com.alibaba.android.rainbow_data_remote.model.bean.LabelResultListBean;
import com.alibaba.android.rainbow_data_remote.model.community.aoimeet.AoiMeetLabelBean;
import com.alibaba.android.rainbow_data_remote.model.community.aoimeet.AoiMeetUserBean;
import com.alibaba.android.rainbow_data_remote.model.community.aoimeet.ClaimableUserBean;
import com.alibaba.rainbow.commonui.view.UserLabelLayout;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class FeedMeetViewHolder extends RecyclerView.ViewHolder {

    private final View userInfoContainer;
    private SimpleDraweeView avatarView;
    private SimpleDraweeView blurAvatarView;
    private TextView nicknameView;
    private TextView distanceView;
    private ImageView sexIcon;
    private UserLabelLayout labelLayout;
    public int position;
    // 距离
    private View distanceZone;
    private final View locationIcon;

    private int avatarSize;
    private View rootView;

    public FeedMeetViewHolder(View itemView, View.OnClickListener clickListener) {
        super(itemView);
        userInfoContainer = itemView.findViewById(R.id.user_info_container);
        avatarView = itemView.findViewById(R.id.ifmn_avatar);
        blurAvatarView = itemView.findViewById(R.id.ifmn_avatar_blur);
        nicknameView = itemView.findViewById(R.id.ifmn_nickname);
        distanceView = itemView.findViewById(R.id.ifmn_local_distance);
        locationIcon = itemView.findViewById(R.id.location_icon);
        sexIcon = itemView.findViewById(R.id.ifmn_sex);
        // Labels are made non-clickable, capped at two lines with a count shown, and drawn in bold
        // 11-size gray text.
        labelLayout = itemView.findViewById(com.alibaba.android.luffy.R.id.ifmn_label);
        labelLayout.setLabelClickable(false);
        labelLayout.setMaxLines(2);
        labelLayout.setShowCount(true);
        labelLayout.setTextHeight(RBApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.fence_label_height));
        labelLayout.setTextBackground(R.drawable.shape_fence_label_item, R.drawable.shape_fence_label_item);
        labelLayout.setTextSize(11);
        int labelTextColor = ContextCompat.getColor(itemView.getContext(), R.color.rb_text_color_gray);
        labelLayout.setTextColor(labelTextColor, labelTextColor);
        labelLayout.setTextStyleBold(true);
        // The margin-bottom dimension serves for both the right and the bottom label spacing.
        int marginRight = RBApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.fence_label_margin_bottom);
        labelLayout.setMarginRight(marginRight);
        labelLayout.setMarginBottom(marginRight);
        labelLayout.disableMinWidth();
        rootView = itemView;
        // The click listener is optional; with null the item view gets no listener from here.
        if (null != clickListener) this.itemView.setOnClickListener(clickListener);
        distanceZone = itemView.findViewById(R.id.ifmn_distance_zone);
        // Pixel size passed to the circle avatar URL builder in the AoiMeet and Claimable binds.
        avatarSize = RBApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.fence_avatar_width);
    }

    private String formatDistance(int distance) {
        // Integer division truncates before the float conversion. 1500 gives 1.0 and formats as
        // "1.0km", while 999 gives 0 and falls back to "999m".
        float distanceF = distance / 1000;
        if (distanceF == 0) {
            return distance + "m";
        }
        return distanceF + "km";
    }

    public void onBindViewHolder(AoiMeetUserBean bean, int position, int itemCount) {
        // A null bean leaves every view as the previous bind left it.
        if (null == bean) return;
        avatarView.setImageURI(OssImageUrlBuilder.getCircleAvatarUrl(bean.getAvatar(), avatarSize));

        blurAvatarView.setImageURI(OssImageUrlBuilder.getBlurUrl(bean.getAvatar(), 20, 18));
        distanceView.setText(formatDistance(bean.getDistance()));
        //性别界面的显示
        if ("M".equals(bean.getGender())) {
            sexIcon.setImageResource(R.drawable.icon_fence_man);
        } else {
            sexIcon.setImageResource(R.drawable.icon_fence_woman);
        }
        // Stores the adapter position as the tag of the item view, the view that carries the
        // constructor's click listener.
        itemView.setTag(position);
        List<AoiMeetLabelBean> labels = bean.getLabelResultList();
        //label的更新显示
        labelLayout.updateAoiMeetData(labels);
        boolean isUser = false;
        // Only refer type "u" shows the real name and the gender icon; anything else shows the
        // mystery name and hides the icon.
        if ("u".equals(bean.getReferType())) {
            isUser = true;
        }
        if (isUser) {
            sexIcon.setVisibility(View.VISIBLE);
            nicknameView.setText(bean.getName());
        } else {
            nicknameView.setText(R.string.mystery_man);
            sexIcon.setVisibility(View.GONE);
        }
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
        // Builds full-width, wrap-content params when the view has none yet.
        if (null == layoutParams)
            layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The gap is applied only when position equals itemCount, for example position 10 with
        // itemCount 10. The margin is reset to 0 otherwise, so a recycled view does not keep the
        // gap.
        layoutParams.bottomMargin = position == itemCount ? itemView.getContext().getResources().getDimensionPixelSize(R.dimen.fence_meet_item_gap) : 0;
        itemView.setLayoutParams(layoutParams);
    }

    public void onBindViewHolder(ClaimableUserBean bean,  int position) {
        if (null == bean) return;
        // The whole user info block is hidden, so nickname, distance and gender are not shown for
        // this bean.
        userInfoContainer.setVisibility(View.GONE);
        //头像的显示
        avatarView.setImageURI(OssImageUrlBuilder.getCircleAvatarUrl(bean.getAvatar(), avatarSize));
        blurAvatarView.setImageURI(OssImageUrlBuilder.getBlurUrl(bean.getAvatar(), 20, 18));
        itemView.setTag(position);
        List<AoiMeetLabelBean> labels = bean.getLabelResultList();
        //label的更新显示
        labelLayout.updateAoiMeetData(labels);
    }

    public void onBindViewHolder(FaceLinkOtherLabelBean bean) {
        if (null == bean) return;
        nicknameView.setVisibility(View.VISIBLE);
        nicknameView.setText(R.string.mystery_man);
        // Uses the small circle avatar URL instead of the avatarSize-based one used by the other
        // binds.
        avatarView.setImageURI(OssImageUrlBuilder.getSmallCircleAvatarUrl(bean.getUserAvatar()));
        blurAvatarView.setImageURI(OssImageUrlBuilder.getBlurUrl(bean.getUserAvatar(), 20, 18));
        //距离的显示
        distanceZone.setVisibility(View.GONE);
        //性别界面的显示
        sexIcon.setVisibility(View.GONE);
        ArrayList<LabelResultListBean> list = bean.getLabelResultList();
        //label的更新显示
        labelLayout.updateLabelDatas(list);
    }

    public static int getLayoutID() {
        return R.layout.item_fence_meet_new;
    }
}
