/*
 * Binds one user card in a RecyclerView from one of three bean types, each through its own
 * onBindViewHolder overload. The constructor looks up the child views once and styles the label
 * layout (at most two lines, fixed text height, size, colour, margins, not clickable), so the
 * overloads only push data. Each overload sets a sharp and a blurred image from the same avatar
 * URL and hands the labels to the UserLabelLayout. They differ in which other views they fill,
 * show or hide. A recycled holder keeps whatever visibility the previous bind left until another
 * overload sets it.
 */
package com.alibaba.android.luffy.widget;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.userhome.UserLabelLayout;
import com.alibaba.android.luffy.tools.AliYunPicServerUtils;
import com.alibaba.android.rainbow_data_remote.model.bean.FaceLinkOtherLabelBean;
import com.alibaba.android.rainbow_data_remote.model.bean.LabelResultListBean;
import com.alibaba.android.rainbow_data_remote.model.community.aoimeet.AoiMeetLabelBean;
import com.alibaba.android.rainbow_data_remote.model.community.aoimeet.AoiMeetUserBean;
import com.alibaba.android.rainbow_data_remote.model.community.aoimeet.ClaimableUserBean;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class FenceMeetItemViewHolder extends RecyclerView.ViewHolder {

    /**
     * Pixel size read once from fence_avatar_width and passed as the size argument when building
     * the circle-avatar URL in the first two overloads.
     */
    private int mAvatarWidth;
    private View mItemView;
    private SimpleDraweeView mSDVUserAvatar;
    private SimpleDraweeView mSDVUserBlurAvatar;
    private TextView mTVNickName;
    private ImageView mIVSex;
    private View mViewDistance;
    public int position;
    private UserLabelLayout mUserLabelLayout;
    /**
     * Hidden by the ClaimableUserBean overload; no method in this class sets it visible again.
     */
    private final View mUserInfoContainer;
    private TextView mTVDistance;
    private final View mLocationIcon;


    /**
     * The click listener is optional: when it is null the row gets no click handler. The label
     * styling set here carries over to every later bind.
     */
    public FenceMeetItemViewHolder(View itemView, View.OnClickListener itemClickListener) {
        super(itemView);
        mUserInfoContainer = itemView.findViewById(R.id.user_info_container);
        mSDVUserAvatar = (SimpleDraweeView) itemView.findViewById(R.id.ifmn_avatar);
        mSDVUserBlurAvatar = (SimpleDraweeView) itemView.findViewById(R.id.ifmn_avatar_blur);
        mTVNickName = (TextView) itemView.findViewById(R.id.ifmn_nickname);
        mTVDistance = (TextView) itemView.findViewById(R.id.ifmn_local_distance);
        mLocationIcon = itemView.findViewById(R.id.location_icon);
        mIVSex = (ImageView) itemView.findViewById(R.id.ifmn_sex);
        mUserLabelLayout = (UserLabelLayout) itemView.findViewById(R.id.ifmn_label);
        mUserLabelLayout.setLabelClickable(false);
        mUserLabelLayout.setMaxLines(2);
        mUserLabelLayout.setShowCount(true);
        mUserLabelLayout.setTextHeight(RBApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.fence_label_height));
        mUserLabelLayout.setTextBackground(R.drawable.shape_fence_label_item, R.drawable.shape_fence_label_item);
        mUserLabelLayout.setTextSize(11);
        // The same gray is passed for both text-colour arguments, as the same drawable is for both
        // background arguments above.
        final int color = ContextCompat.getColor(itemView.getContext(), R.color.rb_text_color_gray);
        mUserLabelLayout.setTextColor(color, color);
        mUserLabelLayout.setTextStyleBold(true);
        int margin = RBApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.fence_label_margin_bottom);
        mUserLabelLayout.setMarginRight(margin);
        mUserLabelLayout.setMarginBottom(margin);
        mUserLabelLayout.disableMinWidth();

        mItemView = itemView;
        if(null != itemClickListener) {
            mItemView.setOnClickListener(itemClickListener);
        }

        // Only the FaceLinkOtherLabelBean overload touches this zone, and it only hides it.
        mViewDistance = itemView.findViewById(R.id.ifmn_distance_zone);

        mAvatarWidth = RBApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.fence_avatar_width);
    }

    public static int getLayoutID() {
        return R.layout.item_fence_meet_new;
    }

    /**
     * A null bean returns at once and leaves the previous bind's content on the recycled views.
     * The row gets the extra bottom gap only when position equals lastPosition.
     */
    public void onBindViewHolder(AoiMeetUserBean aoiMeetUserBean, int position, final int lastPosition) {
        if (null == aoiMeetUserBean) {
            return;
        }

        // 头像
        mSDVUserAvatar.setImageURI(AliYunPicServerUtils.getCircleAvatarUrl(aoiMeetUserBean.getAvatar(), mAvatarWidth));
        mSDVUserBlurAvatar.setImageURI(AliYunPicServerUtils.getBlurUrl(aoiMeetUserBean.getAvatar(), 20, 18));

        // 距离
        final String distanceStr = getDistanceString(aoiMeetUserBean.getDistance());
        mTVDistance.setText(distanceStr);

        // 性别
        if ("M".equals(aoiMeetUserBean.getGender())) {
            mIVSex.setImageResource(R.drawable.icon_fence_man);
        } else {
            mIVSex.setImageResource(R.drawable.icon_fence_woman);
        }

        // tag
        itemView.setTag(position);

        // 标签
        List<AoiMeetLabelBean> labels = aoiMeetUserBean.getLabelResultList();
        mUserLabelLayout.updateAoiMeetData(labels);

        // Only refer type "u" shows the real name and the sex icon; every other type shows the
        // mystery_man string and hides the icon, whose image was still set above.
        if ("u".equals(aoiMeetUserBean.getReferType())) {
            mIVSex.setVisibility(View.VISIBLE);
            mTVNickName.setText(aoiMeetUserBean.getName());
        } else {
            mTVNickName.setText(R.string.mystery_man);
            mIVSex.setVisibility(View.GONE);
        }

        // The item may have no params before it is attached; the fallback is -1 (MATCH_PARENT)
        // wide and -2 (WRAP_CONTENT) high.
        RecyclerView.LayoutParams linearLayoutParams =
                (RecyclerView.LayoutParams) itemView.getLayoutParams();
        if (null == linearLayoutParams) {
            linearLayoutParams = new RecyclerView.LayoutParams(-1, -2);
        }

        final int bottomMargin;
        // Only the last row gets fence_meet_item_gap; other rows are set back to 0, because a
        // recycled holder may have been the last row before.
        if (position == lastPosition) {
            bottomMargin = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.fence_meet_item_gap);
        } else {
            bottomMargin = 0;
        }

        linearLayoutParams.bottomMargin = bottomMargin;
        itemView.setLayoutParams(linearLayoutParams);
    }

    /**
     * Fills only the avatars and the labels; name, distance and sex views are not written here,
     * and the user-info container is hidden.
     */
    public void onBindViewHolder(ClaimableUserBean claimableUserBean, int position) {
        if (null == claimableUserBean) {
            return;
        }

        mUserInfoContainer.setVisibility(View.GONE);
        // 头像
        mSDVUserAvatar.setImageURI(AliYunPicServerUtils.getCircleAvatarUrl(claimableUserBean.getAvatar(), mAvatarWidth));
        mSDVUserBlurAvatar.setImageURI(AliYunPicServerUtils.getBlurUrl(claimableUserBean.getAvatar(), 20, 18));

        // tag
        itemView.setTag(position);

        // 标签
        List<AoiMeetLabelBean> labels = claimableUserBean.getLabelResultList();
        mUserLabelLayout.updateAoiMeetData(labels);
    }

    /**
     * 距离格式化：不足1000米显示米，否则显示整公里数
     */
    private String getDistanceString(int distance) {
        // distance / 1000 is integer division done before the value is widened to float, so 2500
        // gives 2.0 and the text "2.0km", while 999 gives 0 and "999m". Negative distances above
        // -1000 also give 0 and print in metres.
        float distanceKM = distance / 1000;
        if (distanceKM == 0) {
            return distance + "m";
        } else {
            return distanceKM + "km";
        }
    }

    /**
     * Shows the mystery_man string and forces the nickname visible, hides the distance zone and
     * sex icon, uses the small circle avatar URL instead of the width-based one, and passes labels
     * through updateLabelDatas rather than updateAoiMeetData.
     */
    public void onBindViewHolder(FaceLinkOtherLabelBean faceLinkOtherLabelBean) {
        if (null == faceLinkOtherLabelBean) {
            return;
        }

        mTVNickName.setVisibility(View.VISIBLE);
        mTVNickName.setText(R.string.mystery_man);
        // 头像
        mSDVUserAvatar.setImageURI(AliYunPicServerUtils.getSmallCircleAvatarUrl(faceLinkOtherLabelBean.getUserAvatar()));
        mSDVUserBlurAvatar.setImageURI(AliYunPicServerUtils.getBlurUrl(faceLinkOtherLabelBean.getUserAvatar(), 20, 18));
        mViewDistance.setVisibility(View.GONE);

        mIVSex.setVisibility(View.GONE);

        ArrayList<LabelResultListBean> labelList = faceLinkOtherLabelBean.getLabelResultList();
        mUserLabelLayout.updateLabelDatas(labelList);
    }
}
