/*
 * Builds and fills the profile header shown above a user's photo wall. onCreateViewHolder inflates
 * the header layout, and the ProfileViewHolder constructor stores each found view in this
 * adapter's own fields and wires the avatar, more-icon and label listeners.
 * refreshDataToViewHolder later writes a UserHomePageVO into those fields, so it must run only
 * after a holder exists. Click handlers read the last bean kept in homePageBean and first check
 * inBlackList through isOperationDenied. Label listeners must be set before the holder is created,
 * and the extra text before a refresh.
 */
package com.alibaba.android.luffy.biz.feedadapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.RBApplication;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.tools.ActivityStack;
import com.alibaba.android.luffy.tools.OssImageUrlBuilder;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.rainbow_data_remote.model.community.userhome.PhotoWallMediaBean;
import com.alibaba.android.rainbow_data_remote.model.community.userhome.UserHomePageBean;
import com.alibaba.android.rainbow_data_remote.model.community.userhome.UserHomePageVO;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;
import com.alibaba.rainbow.commonui.ToastUtils;
import com.alibaba.rainbow.commonui.view.UserLabelLayout;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class UserProfileHeader extends PhotoWallAdapter {
    /**
     * Request code used to open the settings route when the viewer taps their own avatar, so the
     * top activity can match the result it gets back.
     */
    public static final int SETTING_REQUEST_CODE = 0x50;
    public TextView nickText;
    public TextView signText;
    public TextView peepCountText;
    public TextView scanCountText;
    public TextView feedCountText;
    public ImageView sexIcon;
    public ImageView moreIcon;
    public ImageView constellationIcon;
    public SimpleDraweeView avatarView;
    private UserLabelLayout labelLayout;
    /**
     * When true, refreshDataToViewHolder ignores every update and the header keeps whatever it
     * already shows.
     */
    public boolean dataFrozen = false;
    /**
     * Last bean written by refreshDataToViewHolder; avatar clicks read it and do nothing while it
     * is null.
     */
    private UserHomePageBean homePageBean;
    /**
     * Shown in additionalTextView at the next refresh, and only if non-empty.
     */
    private String additionalText;
    private TextView additionalTextView;
    /**
     * Read once by ProfileViewHolder at construction; changing them later does not reach a label
     * layout that is already built.
     */
    private View.OnClickListener labelClickListener;
    private View.OnLongClickListener labelLongClickListener;

    private UserHeadListener headListener;

    /**
     * Returns inBlackList unchanged and shows a short toast when it is true, so callers can simply
     * return on true.
     */
    private boolean isOperationDenied() {
        if (inBlackList) {
            ToastUtils.show(RBApplication.getInstance(), R.string.opreation_dinied_alert, Toast.LENGTH_SHORT);
        }
        return inBlackList;
    }

    public UserLabelLayout getLabelLayout() {
        return labelLayout;
    }

    public interface UserHeadListener {
        void onLabelClick();

        void onMoreLabelClick();
    }

    /**
     * Attached to moreIcon; forwards to onMoreLabelClick unless the operation is denied or no
     * listener is set.
     */
    private View.OnClickListener moreLabelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isOperationDenied()) {
                return;
            }

            if (headListener != null) {
                headListener.onMoreLabelClick();
            }
        }
    };


    /**
     * Each call re-inflates the layout and, through ProfileViewHolder, overwrites the shared view
     * fields, so the newest holder's views are the ones later refreshed.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feed_user_profile, parent, false);
        return new ProfileViewHolder(view);
    }

    /**
     * Header content is written only through refreshDataToViewHolder, so position binding, picture
     * lists and increments do nothing here.
     */
    @Override
    public void onBindViewHolder(PhotoWallAdapter holder, int position) {

    }

    @Override
    public void setUserPicList(List<PhotoWallMediaBean> list) {

    }

    @Override
    public void incrementDataToViewHolder(Object bean) {

    }

    @Override
    public void refreshDataToViewHolder(Object bean) {
        // A frozen header skips the update entirely, including any pending additionalText.
        if (dataFrozen) {
            return;
        }
        // A bean of any other type is ignored.
        if (bean instanceof UserHomePageVO) {
            homePageBean = ((UserHomePageVO) bean).getHomePageBean();
            nickText.setText(homePageBean.getUserName());
            // The thumbnail size is the avatar view's height at the moment of refresh.
            avatarView.setImageURI(OssImageUrlBuilder.getThumbnailUrl(homePageBean.getUserAvatar(), avatarView.getHeight(), true));
            // An empty or null brief falls back to the no_sing string resource.
            if (TextUtils.isEmpty(homePageBean.getUserBrief())) {
                signText.setText(RBApplication.getInstance().getResources().getString(R.string.no_sing));
            } else {
                signText.setText(homePageBean.getUserBrief());
            }

            // Each count is the number followed directly by a localized suffix, with no separator
            // added here: a seen count of 12 becomes "12" and then the user_home_peep_count text.
            peepCountText.setText(homePageBean.getUserSeenTimes() +
                    RBApplication.getInstance().getResources().getString(R.string.user_home_peep_count)
            );

            scanCountText.setText(homePageBean.getUserScanTimes() +
                    RBApplication.getInstance().getResources().getString(R.string.user_home_scan_count)
            );

            feedCountText.setText(homePageBean.getUserPostCount() +
                    RBApplication.getInstance().getResources().getString(R.string.user_home_post_count)
            );

            labelLayout.updateLabelDatas(homePageBean.getLabelResultList());
            // Only the exact string "M" picks the man icon; any other value, null included, shows
            // the women icon.
            if ("M".equals(homePageBean.getUserGender())) {
                sexIcon.setImageResource(R.drawable.icon_user_profile_sex_man);
            } else {
                sexIcon.setImageResource(R.drawable.icon_user_profile_sex_women);
            }
            // The view is only ever made visible here; with empty text its visibility stays as the
            // layout or an earlier refresh left it.
            if (!TextUtils.isEmpty(additionalText)) {
                additionalTextView.setVisibility(View.VISIBLE);
                additionalTextView.setText(additionalText);
            }
        }
    }

    @Override
    public int getHeadViewLayoutID() {
        return R.layout.item_feed_user_profile;
    }

    /**
     * Inner holder whose constructor writes into the enclosing adapter's fields instead of keeping
     * the views itself.
     */
    private class ProfileViewHolder extends RecyclerView.ViewHolder {

        public ProfileViewHolder(View itemView) {
            super(itemView);
            nickText = itemView.findViewById(R.id.ifup_nick);
            signText = itemView.findViewById(R.id.ifup_sign);
            scanCountText = itemView.findViewById(R.id.ifup_scan_count);
            peepCountText = itemView.findViewById(R.id.acu_peep);
            feedCountText = itemView.findViewById(R.id.ifup_feed_count);
            sexIcon = itemView.findViewById(R.id.ifup_sex);
            constellationIcon = itemView.findViewById(R.id.ifup_constellation);
            moreIcon = itemView.findViewById(R.id.ifup_flag_more);
            avatarView = itemView.findViewById(R.id.ifup_avatar);
            labelLayout = itemView.findViewById(R.id.ifup_userlabel);
            moreIcon.setOnClickListener(moreLabelClickListener);
            int colors = ContextCompat.getColor(RBApplication.getInstance(), R.color.user_profile_label_text_choice_color);
            labelLayout.setTextColor(colors, Color.WHITE);
            // Passes whatever listeners setLabelClickListener stored before this holder was built,
            // or null if it was never called.
            labelLayout.setLabelClickListener(labelClickListener, labelLongClickListener);
            additionalTextView = itemView.findViewById(R.id.ifup_additional);
            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isOperationDenied()) {
                        return;
                    }
                    // No profile has been loaded yet, so there is nothing to open.
                    if (homePageBean == null) {
                        return;
                    }
                    // The settings route carries the whole bean and is started from the top
                    // activity with SETTING_REQUEST_CODE, so that activity receives the result.
                    if (homePageBean.getUid() == UserManager.getInstance().getLongUid()) {
                        //如果是当前用户，则跳转到设置页面
                        ARouter.getInstance().build("/rainbow/user/setting")
                                .withSerializable("user", homePageBean)
                                .navigation(ActivityStack.getInstance().getTopActivity(), SETTING_REQUEST_CODE);
                    } else {
                        // Another user's avatar opens the avatar viewer with the raw avatar URL
                        // and records the others_profilephoto event.
                        RBActivityLauncherUtils.enterAvatarActivity(v.getContext(), homePageBean.getUserAvatar());
                        AnalyticsTracker.onEvent(v.getContext(), "others_profilephoto", null);
                    }
                }
            });
        }
    }

    /**
     * Takes effect at the next refreshDataToViewHolder call, not immediately.
     */
    public void setAdditionalText(String text) {
        additionalText = text;
    }


    /**
     * Must be called before onCreateViewHolder, because the holder constructor hands these to the
     * label layout only once.
     */
    public void setLabelClickListener(View.OnClickListener labelClickListener, View.OnLongClickListener labelLongClickListener) {
        this.labelClickListener = labelClickListener;
        this.labelLongClickListener = labelLongClickListener;
    }

    /**
     * Receives more-icon clicks; if this stays null, those clicks are dropped.
     */
    public void setUserHeadViewEvent(UserHeadListener event) {
        this.headListener = event;
    }
}
