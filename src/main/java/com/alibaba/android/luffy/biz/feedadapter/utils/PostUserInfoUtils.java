/*
 * Binds one post's author header (avatar, nickname, time, location label and an add-friend button)
 * to views found once in the constructor, then rebinds them each time setPostInfo is called, as
 * happens when a list row is reused. setPostInfo stores the post in mBean, and the click listeners
 * read it, so a post must be bound before the avatar, nickname or add-friend button is tapped. The
 * add-friend button has two looks, an active "add" state and a greyed "request sent" state. It
 * switches between them after a successful request, and again when onFriendOpreationEvent reports
 * a friend change made somewhere else.
 */
package com.alibaba.android.luffy.biz.feedadapter.utils;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.RBApplication;
import com.alibaba.android.geography.tools.AMapManager;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.home.feed.events.FriendOperationPostEvent;
import com.alibaba.android.luffy.commons.ScreenUtils;
import com.alibaba.android.luffy.settingpush.SettingPushDialogUtil;
import com.alibaba.android.luffy.tools.AliYunPicServerUtils;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.tools.ActivityStack;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostBean;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;
import com.aliyun.common.utils.ToastUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;

public class PostUserInfoUtils {

    /**
     * Post currently bound by setPostInfo. It stays null until the first bind, and only the
     * location listener checks for null.
     */
    private PostBean mBean;

    private SimpleDraweeView mDVAvatar;
    private TextView mTVNick;
    private TextView mTVTime;
    private TextView mTVAoi;
    private TextView mTVDivider;
    private TextView mTVAddFriend;
    /**
     * Colours the add-friend text had in the layout, taken before anything changes them.
     * setPostInfo puts them back after a reused view was greyed by an earlier success.
     */
    private ColorStateList mAddFriendTextColors;

    /**
     * Sends a friend request to the bound post's sender. On success it marks the post followed,
     * greys the button and broadcasts the change so other views can update.
     */
    private View.OnClickListener mAddFriendListener = new View.OnClickListener() {
        @Override public void onClick(final View v) {
            // When this check on the top activity returns true, no request is sent at all.
            if (SettingPushDialogUtil.pullOldUserFaceDegradeConfig(ActivityStack.getInstance().getTopActivity())) { return; }
            UserOperateUtils.addFriend(mBean.getSenderId(), new UserOperateUtils.AddFriendCallback() {
                @Override public void addFriend(long uid, boolean success, String errorCode) {
                    if (success) {
                        mBean.setFollow(true);
                        mTVAddFriend.setBackgroundResource(R.drawable.add_friend_bg_grey);
                        mTVAddFriend.setTextColor(mTVAddFriend.getResources().getColor(R.color.sticker_blank_text_color));
                        mTVAddFriend.setText(R.string.friend_request_receive_text);
                        mTVAddFriend.setCompoundDrawablePadding(0);
                        mTVAddFriend.setCompoundDrawables(null, null, null, null);
                        // Broadcasts (sender id, true) on the default bus so other screens showing
                        // this sender can switch to the sent state.
                        EventBus.getDefault().post(new FriendOperationPostEvent(mBean.getSenderId(), true));
                        AnalyticsTracker.onUTPageClick("Page_LANContentDetail",
                                                        "add_friend");
                    } else {
                        // When the response was missing the code arrives as "0", so only a real
                        // server error code can match here and show the toast.
                        if (errorCode.equals("20010")) {
                            ToastUtil.showToast(v.getContext(), R.string.opreation_dinied_alert);
                        }
                    }
                }
            });
        }
    };

    private final View.OnClickListener mOnUserInfoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            RBActivityLauncherUtils.enterUserHomeActivity(view.getContext(), Long.toString(mBean.getSenderId()));
        }
    };

    /**
     * Opens the location feed only for a post whose geo-fencing id passes
     * AMapManager.isValidAoiID; otherwise it shows a long toast on the top activity.
     */
    private final View.OnClickListener mAoiOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Activity activity = ActivityStack.getInstance().getTopActivity();
            if (mBean != null && AMapManager.isValidAoiID(mBean.getGeoFencing())) {
                RBActivityLauncherUtils.enterAoiFeed(activity, mBean.getGeoFencing(), mBean.getGeoFencingName(), false);
            } else {
                Toast.makeText(activity, R.string.non_aoi_area, Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * The given view must contain every vifu_* id looked up here, because each one is used right
     * away without a null check.
     */
    public PostUserInfoUtils(View mVIUserInfo) {
        mDVAvatar = (SimpleDraweeView) mVIUserInfo.findViewById(R.id.vifu_avatar);
        mTVNick = (TextView) mVIUserInfo.findViewById(R.id.vifu_username);
        mTVTime = (TextView) mVIUserInfo.findViewById(R.id.vifu_time);
        mTVAoi = (TextView) mVIUserInfo.findViewById(R.id.vifu_aoi);
        mTVDivider = (TextView) mVIUserInfo.findViewById(R.id.vifu_divider);
        mTVAddFriend = (TextView) mVIUserInfo.findViewById(R.id.vifu_addfriend);
        // Read before any state change so the original colours can be restored later.
        mAddFriendTextColors = mTVAddFriend.getTextColors();

        mTVAddFriend.setOnClickListener(mAddFriendListener);
        mTVAddFriend.setClickable(true);
        mDVAvatar.setClickable(true);
        mTVNick.setClickable(true);
        mDVAvatar.setOnClickListener(mOnUserInfoClickListener);
        mTVNick.setOnClickListener(mOnUserInfoClickListener);
        mTVAoi.setOnClickListener(mAoiOnClickListener);
    }

    /**
     * Sets the avatar, name, time and location from the post, then picks the button state: it is
     * visible only when the post is not followed and its sender differs from the signed-in user's
     * id; otherwise it is hidden.
     */
    public void setPostInfo(PostBean post) {
        this.mBean = post;
        mDVAvatar.setImageURI(AliYunPicServerUtils.getSmallCircleAvatarUrl(post.getSenderAvatar()));
        mTVNick.setText(post.getSenderName());
        updateOtherInfo(post.getGmtCreate(), post.getGeoFencingName());
        if (!mBean.isFollow() && mBean.getSenderId() != Long.parseLong(UserManager.getInstance().getUid())) {
            mTVAddFriend.setText(R.string.add_friend);
            // Restores the layout colours, since a reused view may still carry the grey colour
            // from an earlier success.
            mTVAddFriend.setTextColor(mAddFriendTextColors);
            mTVAddFriend.setVisibility(View.VISIBLE);
            mTVAddFriend.setBackgroundResource(R.drawable.add_friend_bg);
            Drawable plus = RBApplication.getInstance().getResources().getDrawable(R.drawable.plus);
            // setCompoundDrawables draws with the bounds already set, so the icon is sized here to
            // an 8dp square, with a 4dp gap before the text.
            plus.setBounds(0, 0, ScreenUtils.dp2px(8), ScreenUtils.dp2px(8));
            mTVAddFriend.setCompoundDrawablePadding(ScreenUtils.dp2px(4));
            mTVAddFriend.setCompoundDrawables(plus, null, null, null);
        } else {
            mTVAddFriend.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the formatted creation time. When the location name is null or empty, both the
     * location label and its divider are hidden; otherwise both are shown.
     */
    private void updateOtherInfo(Date createTime, String geo) {
        mTVTime.setText(PostDateHelper.getTimeText(createTime));

        if (TextUtils.isEmpty(geo)) {
            mTVAoi.setVisibility(View.GONE);
            mTVDivider.setVisibility(View.GONE);
        } else {
            mTVAoi.setText(geo);
            mTVAoi.setVisibility(View.VISIBLE);
            mTVDivider.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Applies a friend change reported from elsewhere to this row. true shows the same greyed sent
     * state as a successful tap, and false brings back the "add" text, background and icon.
     */
    public void onFriendOpreationEvent(boolean add) {
        if (add) {
            mBean.setFollow(true);
            mTVAddFriend.setBackgroundResource(R.drawable.add_friend_bg_grey);
            mTVAddFriend.setTextColor(mTVAddFriend.getResources().getColor(R.color.sticker_blank_text_color));
            mTVAddFriend.setText(R.string.friend_request_receive_text);
            mTVAddFriend.setCompoundDrawablePadding(0);
            mTVAddFriend.setCompoundDrawables(null, null, null, null);
        } else {
            mTVAddFriend.setText(R.string.add_friend);
            mTVAddFriend.setVisibility(View.VISIBLE);
            mTVAddFriend.setBackgroundResource(R.drawable.add_friend_bg);
            Drawable plus = RBApplication.getInstance().getResources().getDrawable(R.drawable.plus);
            plus.setBounds(0, 0, ScreenUtils.dp2px(8), ScreenUtils.dp2px(8));
            mTVAddFriend.setCompoundDrawablePadding(ScreenUtils.dp2px(4));
            mTVAddFriend.setCompoundDrawables(plus, null, null, null);
        }
    }
}
