/*
 * Builds a feed header showing a user's profile: avatar, name, sign, gender icon, counters with
 * suffix strings, labels and an optional extra line. refreshDataToViewHolder binds only while
 * isInit is false, and it writes straight into fields that the inner holder fills, so
 * onCreateViewHolder must run first. While mInBlackList is set, taps on the "more" flag and the
 * avatar are refused with a toast. Otherwise the avatar opens a viewer for other users and the
 * settings screen, with request code 80, for the current user.
 */
package com.alibaba.android.luffy.biz.feedadapter;

import android.content.Intent;
import android.graphics.Color;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.userhome.UserLabelLayout;
import com.alibaba.android.luffy.tools.AliYunPicServerUtils;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.tools.ActivityStack;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.rainbow_data_remote.model.community.userhome.UserHomePageVO;
import com.alibaba.android.rainbow_data_remote.model.community.userhome.WallPhotoBean;
import com.alibaba.android.rainbow_infrastructure.functional.Action;
import com.alibaba.android.rainbow_infrastructure.tools.ActivityLauncher;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * 用户个人头部View
 */
public class UserProfileHeadView extends BaseHeadViewHolder {
    /**
     * When true, refreshDataToViewHolder skips binding entirely. This class never sets it.
     */
    public boolean isInit = false;
    public SimpleDraweeView avatar;
    public TextView nick;
    public TextView sign;
    public ImageView sex;
    public TextView scan_count;
    public TextView peep_count;
    public TextView feed_count;
    public ImageView constellation;
    public ImageView flag_more;
    private UserLabelLayout mUserLabelLayout;
    private TextView mTVAdditional;
    /**
     * Read only at bind time and shown only if non-empty, so setting it after a bind takes effect
     * on the next refresh.
     */
    private String mAdditionalContent;

    private View.OnClickListener mLabelOnClickListener;
    private View.OnLongClickListener mLabelOnLongClickListener;
    private UserHeadViewEvent mEvent;
    private UserHomePageVO mUserVO;

    /**
     * Request code for the settings screen started from one's own avatar.
     */
    public static final int CODE_USER_SETTING = 80;

    // 获得 Label Layout
    public UserLabelLayout getLabelLayout(){
        return mUserLabelLayout;
    }

    // 跳转到更多的标签
    private View.OnClickListener mMoreLabelOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (checkBlackList() || mEvent == null) {
                return;
            }
            mEvent.onMoreLabelClick();
        }
    };

    /**
     * Read only in the holder constructor, so these must be set before onCreateViewHolder to reach
     * the label layout.
     */
    public void setLabelClickListener(View.OnClickListener labelOnClickListener, View.OnLongClickListener labelOnLongClickListener) {
        mLabelOnClickListener = labelOnClickListener;
        mLabelOnLongClickListener = labelOnLongClickListener;
    }

    /**
     * Returns the blacklist state and shows the toast as a side effect, so callers can test and
     * warn in one condition.
     */
    private boolean checkBlackList() {
        if (mInBlackList) {
            Toast.makeText(RBApplication.getInstance(), R.string.opreation_dinied_alert, Toast.LENGTH_SHORT).show();
        }
        return mInBlackList;
    }

    public void setAdditionalText(String content) {
        mAdditionalContent = content;
    }

    public void setUserHeadViewEvent(UserHeadViewEvent event) {
        this.mEvent = event;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feed_user_profile, parent, false);
        return new UserProfileViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BaseHeadViewHolder holder, int position) {

    }

    @Override
    public void setUserPicList(List<WallPhotoBean> list) {
    }

    @Override
    public int getHeadViewLayoutID() {
        return R.layout.item_feed_user_profile;
    }

    @Override
    public void refreshDataToViewHolder(Object data) {
        if (!isInit && data instanceof UserHomePageVO) {
            UserHomePageVO userHomePageVO = (UserHomePageVO) data;
            mUserVO = userHomePageVO;
            nick.setText(userHomePageVO.getUserName());
            // The thumbnail is sized to the avatar's height at bind time.
            avatar.setImageURI(AliYunPicServerUtils.getThumbnailUrl(userHomePageVO.getUserAvatar(), avatar.getHeight(), true));
            if(TextUtils.isEmpty(userHomePageVO.getUserBrief())){
                sign.setText(RBApplication.getInstance().getResources().getString(R.string.no_sing));
            }else{
                sign.setText(userHomePageVO.getUserBrief());
            }
            // The count comes before a localized suffix: 5 seen times becomes "5" followed by the
            // suffix string.
            peep_count.setText(userHomePageVO.getUserSeenTimes() + RBApplication.getInstance().getResources().getString(R.string.user_home_peep_count));
            scan_count.setText(userHomePageVO.getUserScanTimes() + RBApplication.getInstance().getResources().getString(R.string.user_home_scan_count));
            feed_count.setText(userHomePageVO.getUserPostCount() + RBApplication.getInstance().getResources().getString(R.string.user_home_post_count));

            mUserLabelLayout.updateLabelDatas(userHomePageVO.getLabelResultList());
            // Only "M" picks the male icon; any other gender value gets the other icon.
            if ("M".equals(userHomePageVO.getUserGender())) {
                sex.setImageResource(R.drawable.icon_user_profile_sex_man);
            } else {
                sex.setImageResource(R.drawable.icon_user_profile_sex_women);
            }
            // The extra line is only ever made visible here. Empty content leaves it as the layout
            // set it.
            if (!TextUtils.isEmpty(mAdditionalContent)) {
                mTVAdditional.setVisibility(View.VISIBLE);
                mTVAdditional.setText(mAdditionalContent);
            }
        }
    }

    @Override
    public void incrementDataToViewHolder(Object o) {

    }

    /**
     * Its constructor fills the outer class's public view fields that refreshDataToViewHolder
     * writes to.
     */
    private class UserProfileViewHolder extends RecyclerView.ViewHolder {

        public UserProfileViewHolder(View itemView) {
            super(itemView);
            nick = (TextView) itemView.findViewById(R.id.ifup_nick);
            sign = (TextView) itemView.findViewById(R.id.ifup_sign);
            scan_count = (TextView) itemView.findViewById(R.id.ifup_scan_count);
            peep_count = (TextView) itemView.findViewById(R.id.acu_peep);
            feed_count = (TextView) itemView.findViewById(R.id.ifup_feed_count);
            sex = (ImageView) itemView.findViewById(R.id.ifup_sex);
            constellation = (ImageView) itemView.findViewById(R.id.ifup_constellation);
            flag_more = (ImageView) itemView.findViewById(R.id.ifup_flag_more);
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.ifup_avatar);
            mUserLabelLayout = (UserLabelLayout) itemView.findViewById(R.id.ifup_userlabel);



            flag_more.setOnClickListener(mMoreLabelOnClickListener);
            // The color is resolved through the top activity on ActivityStack, so an activity must
            // be on the stack when the holder is built.
            int labelTextColor = ContextCompat.getColor(ActivityStack.getInstance().getTopActivity(), R.color.user_profile_label_text_choice_color);

            mUserLabelLayout.setTextColor(labelTextColor, Color.WHITE);
            // Uses the listeners stored at this moment; later calls to setLabelClickListener do
            // not reach the layout.
            mUserLabelLayout.setLabelClickListener(mLabelOnClickListener, mLabelOnLongClickListener);
            mTVAdditional = (TextView) itemView.findViewById(R.id.ifup_additional);

            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkBlackList() || mUserVO == null) {
                        return;
                    }
                    //若不是是自己，跳转到头像活动
                    if (mUserVO.getUid() != Long.parseLong(UserManager.getInstance().getUid())) {
                        RBActivityLauncherUtils.enterAvatarActivity(v.getContext(), mUserVO.getUserAvatar());
                        AnalyticsTracker.onEvent(v.getContext(), "others_profilephoto", null);
                        //若是自己的，跳转到UserSetting设置
                    } else {
                        // The whole VO is sent under the "user" extra; the result returns with
                        // CODE_USER_SETTING.
                        ActivityLauncher.startActivityForResult(ActivityStack.getInstance().getTopActivity(),
                                R.string.pathUserSettingActivity, CODE_USER_SETTING,
                                new Action<Intent>() {
                                    @Override
                                    public void done(Intent intent) {
                                        intent.putExtra("user", mUserVO);
                                    }
                                });
                    }

                }
            });
        }
    }

    /**
     * onMoreLabelClick is fired by the flag_more tap when the user is not blacklisted.
     */
    public interface UserHeadViewEvent {
        void onMoreLabelClick();

        void onLabelClick();
    }
}
