/*
 * Builds the header row of a user home list. It inflates a fixed layout and binds a
 * UserHomePageVO's name, sign, gender icon, constellation, counters, labels and photo wall, and it
 * opens edit or label screens on clicks. Data and listeners can arrive before onCreateViewHolder
 * has created the views, so each setter keeps its value in a field, and the inner view holder's
 * constructor applies whatever was stored. Photo lists are held back in a Runnable until
 * refreshDataToViewHolder has received user info, because the photo wall needs the uid.
 * resetStates returns the views to an empty state, starting with refreshDataToViewHolder(null).
 */
package com.alibaba.android.luffy.biz.feedadapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.userhome.DraweeLaybelView;
import com.alibaba.android.luffy.biz.userhome.LinearUserLabelLayout;
import com.alibaba.android.luffy.biz.userhome.PhotoWallIndicator;
import com.alibaba.android.luffy.commons.ScreenUtils;
import com.alibaba.android.luffy.tools.TimeUtils;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.luffy.widget.MediaData;
import com.alibaba.android.luffy.widget.TouchDelegateView;
import com.alibaba.android.rainbow_data_remote.model.bean.LabelResultListBean;
import com.alibaba.android.rainbow_data_remote.model.community.userhome.UserHomePageVO;
import com.alibaba.android.rainbow_data_remote.model.community.userhome.WallPhotoBean;
import com.alibaba.android.rainbow_infrastructure.functional.Action;
import com.alibaba.android.rainbow_infrastructure.tools.ActivityLauncher;
import com.alibaba.mobileim.YWChannel;
import com.aliyun.common.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class UserHomeRecyclerHeader extends BaseHeadViewHolder {

    /**
     * Kept so the view holder constructor can attach it to the photo wall once that view exists.
     */
    private PhotoWallIndicator.OnIndicatorItemClickedListener mIndicatorItemClickListener;
    private View                        mLLButton;
    private View.OnClickListener        mFriendButtonClickListener;
    private View                        mUserInfoContainer;
    private TextView                    mTVUserName;
    private ImageView                   mIVUserConstellation;
    private TextView                    mTVUserSign;
    private TextView                    mScanCount;
    private TextView                    mPeepCount;
    private TextView                    mFeedCount;
    private View                        mAllLabel;
    /**
     * Current user: null before the first refresh and after a reset. The photo wall, the self
     * check and the label screen all read it.
     */
    private UserHomePageVO              mUserVO;
    private PhotoWallIndicator          mPhotoWallIndicator;
    private TouchDelegateView           mTouchDelegate;
    private View                        mTouchClient;
    private View                        mUserLabelGroup;
    private LinearUserLabelLayout       mUserLabelLayout;
    private View                        mHeader;
    /**
     * One pending setUserPicList call, queued while mUserVO is null. A later call replaces an
     * earlier one, and it runs once on the next refresh with a VO.
     */
    private Runnable                    mAfterUserRefreshedRunnable;

    /**
     * Label and photo lists that arrived before the views existed; the holder constructor replays
     * them.
     */
    private List<LabelResultListBean>   mLabelList;
    private List<WallPhotoBean>         mUserPicList;
    /**
     * Origin for the screens this header starts, so their results come back to this activity under
     * request codes 18, 22 or 23.
     */
    private final Activity              mContext;

    public UserHomeRecyclerHeader(Activity activity) {
        mContext = activity;
    }

    @Override
    public int getHeadViewLayoutID() {
        return R.layout.user_home_recycler_head;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null root, so this call does not apply the XML root's layout params to a
        // parent.
        mHeader = View.inflate(parent.getContext(), R.layout.user_home_recycler_head, null);
        return new UserProfileViewHolder(mHeader);
    }

    @Override
    public void onBindViewHolder(BaseHeadViewHolder holder, int position) {
        //do nothing here
    }

    @Override
    public void refreshDataToViewHolder(Object data) {
        // Data that is neither a UserHomePageVO nor null is ignored.
        if (data instanceof UserHomePageVO) {
            UserHomePageVO userHomePageVO = (UserHomePageVO) data;
            mUserVO = userHomePageVO;
            if (mUserLabelLayout != null) {
                // Initialised with type "u" and the uid, the same pair that startUserLabelActivity
                // puts into its intent.
                mUserLabelLayout.init("u", String.valueOf(mUserVO.getUid()));
            }
            updateUserInfos();
            updateUserLabelList(userHomePageVO.getLabelResultList());
            // Runs after mUserVO is set, so the deferred setUserPicList passes its null check
            // instead of queuing itself again. It is cleared so it fires only once.
            if (mAfterUserRefreshedRunnable != null) {
                mAfterUserRefreshedRunnable.run();
                mAfterUserRefreshedRunnable = null;
            }
        } else if (data == null) {
            mUserVO = null;
            mPeepCount.setText("");
            mScanCount.setText("");
            mFeedCount.setText("");
            if (mUserLabelLayout != null) {
                mUserLabelLayout.updateLabels(null);
            }
        }
    }

    private void updateUserInfos() {
        // A null name view means the holder has not been created yet; its constructor calls this
        // method again later.
        if (mTVUserName != null) {
            mTVUserName.setText(mUserVO.getUserName());
            String brief = mUserVO.getUserBrief();
            if (!TextUtils.isEmpty(brief)) {
                mTVUserSign.setText(brief);
            } else {
                mTVUserSign.setText(R.string.no_sign);
            }
            // Only the gender "M" picks the male icon. Any other value, including null, gets the
            // other icon.
            Drawable sex = YWChannel.getResources().getDrawable(
                    "M".equals(mUserVO.getUserGender()) ? R.drawable.icon_user_profile_sex_man : R.drawable.icon_user_profile_sex_women);
            // setCompoundDrawables draws with the drawable's existing bounds, so they are set here
            // to a 24dp square.
            sex.setBounds(0, 0, ScreenUtils.dp2px(24), ScreenUtils.dp2px(24));
            mTVUserName.setCompoundDrawables(null, null, sex, null);
            // Without a birthday the constellation icon is hidden. Otherwise the icon is chosen
            // from the birthday's millisecond timestamp.
            if (mUserVO.getUserDob() == null) {
                mIVUserConstellation.setVisibility(View.GONE);
            } else {
                mIVUserConstellation.setVisibility(View.VISIBLE);
                mIVUserConstellation.setImageDrawable(TimeUtils.getConstellationIconByTime(mUserVO.getUserDob().getTime()));
            }
            // Plain numbers, for example 12 seen times shows as "12".
            mPeepCount.setText(String.valueOf(mUserVO.getUserSeenTimes()));
            mScanCount.setText(String.valueOf(mUserVO.getUserScanTimes()));
            mFeedCount.setText(String.valueOf(mUserVO.getUserPostCount()));
        }
    }

    @Override
    public void incrementDataToViewHolder(Object o) {

    }

    public void setOnIndicatorItemClickedListener(PhotoWallIndicator.OnIndicatorItemClickedListener listener) {
        mIndicatorItemClickListener = listener;
        if (mPhotoWallIndicator != null) {
            mPhotoWallIndicator.setOnIndicatorItemClickedListener(listener);
        }
    }

    @Override
    public void setUserPicList(final List<WallPhotoBean> userPicList) {
        // Three cases: with no user yet the call is deferred; with user and views the list is
        // shown; with a user but no views it is stored for the holder constructor.
        if (mUserVO == null) {
            // defer until the user info has been refreshed
            mAfterUserRefreshedRunnable = new Runnable() {
                @Override
                public void run() {
                    setUserPicList(userPicList);
                }
            };
        } else if (mPhotoWallIndicator != null) {
            // The self check needs mUserVO's uid, which is why photos wait for user info.
            List<MediaData> mediaList = new ArrayList<>();
            // A null list becomes an empty media list, so the wall is cleared rather than left
            // unchanged.
            if (userPicList != null) {
                for (WallPhotoBean photoBean : userPicList) {
                    mediaList.add(MediaData.newInstance(photoBean));
                }
            }
            mPhotoWallIndicator.setPhotoList(mediaList, mUserVO.getUid());
        } else {
            // Replayed by the holder constructor, which by then has set mPhotoWallIndicator, so
            // the replay takes the display branch.
            mUserPicList = userPicList;
        }
    }

    /**
     * Passing uid 0, which is never the current user, because no user is shown after a reset.
     */
    private void clearUserPicList() {
        if (mPhotoWallIndicator != null) {
            mPhotoWallIndicator.setPhotoList(null, 0);
        }
    }

    /**
     * Stored so the holder constructor can hand it to the touch delegate.
     */
    public void setTouchClient(View view) {
        mTouchClient = view;
        if (mTouchDelegate != null) {
            mTouchDelegate.setClient(view);
        }
    }

    public void updateUserLabelList(List<LabelResultListBean> labelList) {
        // Before the views exist the list is only remembered for the constructor.
        if (mUserLabelGroup == null) {
            mLabelList = labelList;
            return;
        }
        // Null or empty hides the whole group without clearing the labels already in the layout.
        if (labelList == null || labelList.isEmpty()) {
            mUserLabelGroup.setVisibility(View.GONE);
        } else {
            // Only GONE is switched to VISIBLE; an INVISIBLE group stays invisible.
            if (mUserLabelGroup.getVisibility() == View.GONE) {
                mUserLabelGroup.setVisibility(View.VISIBLE);
            }
            mUserLabelLayout.updateLabels(labelList);
        }
    }

    public View getFriendButton() {
        return mLLButton;
    }

    /**
     * Same store-then-apply pattern as the other listeners, because mLLButton exists only after
     * onCreateViewHolder.
     */
    public void setFriendButtonClickListener(View.OnClickListener l) {
        mFriendButtonClickListener = l;
        if (mLLButton != null) {
            mLLButton.setOnClickListener(l);
        }
    }

    public void onLayerScrollChanged(float ty, float ratio) {
        if (mUserInfoContainer != null) {
            // A non-negative ty keeps the container in place, while a negative ty moves it down by
            // half. For example, ty = -100 gives translationY 50.
            mUserInfoContainer.setTranslationY(ty >= 0 ? 0 : -ty / 2);
            // Squaring makes the fade faster than linear: ratio 0.5 gives alpha 0.25.
            mUserInfoContainer.setAlpha(ratio * ratio);
        }
    }

    public void resetStates() {
        // Name and sign are cleared after this call, because the null branch of
        // refreshDataToViewHolder does not touch them.
        refreshDataToViewHolder(null);
        clearUserPicList();
        setInBlackList(false);
        mTVUserName.setText("");
        mTVUserSign.setText("");
    }

    private boolean isSelf() {
        // Compares the uid as a string with UserManager's uid. A null user never counts as self.
        return mUserVO == null ? false : String.valueOf(mUserVO.getUid()).equals(UserManager.getInstance().getUid());
    }

    /**
     * Its constructor writes the found views into the outer class's fields, so those fields are
     * non-null only after onCreateViewHolder.
     */
    private class UserProfileViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, LinearUserLabelLayout.OnLabelEdittedListener {

        public UserProfileViewHolder(View itemView) {
            super(itemView);
            mPhotoWallIndicator = (PhotoWallIndicator) itemView.findViewById(R.id.photo_wall_indicator);
            // Applies the listener stored earlier, which may still be null.
            mPhotoWallIndicator.setOnIndicatorItemClickedListener(mIndicatorItemClickListener);
            mPhotoWallIndicator.setDivider(itemView.findViewById(R.id.photo_wall_divider));
            mUserInfoContainer     = itemView.findViewById(R.id.user_info_container);
            mTVUserName            = (TextView) itemView.findViewById(R.id.user_nick);
            mTVUserName.setOnClickListener(this);
            mIVUserConstellation   = (ImageView) itemView.findViewById(R.id.user_constellation);
            mTVUserSign            = (TextView) itemView.findViewById(R.id.user_sign);
            mTVUserSign.setOnClickListener(this);
            mScanCount   = (TextView) itemView.findViewById(R.id.ifup_scan_count);
            mPeepCount    = (TextView) itemView.findViewById(R.id.acu_peep);
            mFeedCount    = (TextView) itemView.findViewById(R.id.ifup_feed_count);
            mLLButton     = itemView.findViewById(R.id.auh_button);
            // Applies whatever click listener was stored before the views existed.
            mLLButton.setOnClickListener(mFriendButtonClickListener);
            mUserLabelGroup = itemView.findViewById(R.id.label_group);
            mUserLabelLayout = (LinearUserLabelLayout) mUserLabelGroup.findViewById(R.id.label_container);
            mUserLabelLayout.setOnLabelClickListener(this);
            mUserLabelLayout.setOnLabelEdittedCallback(this);
            mAllLabel = itemView.findViewById(R.id.all_label);
            mAllLabel.setOnClickListener(this);
            mTouchDelegate = (TouchDelegateView) itemView.findViewById(R.id.touch_delegate);
            mTouchDelegate.setClient(mTouchClient);
            // apply data that arrived before the views were created
            if (mUserVO != null) {
                mUserLabelLayout.init("u", String.valueOf(mUserVO.getUid()));
                updateUserInfos();
            }
            if (mLabelList != null) {
                updateUserLabelList(mLabelList);
            }
            if (mUserPicList != null) {
                setUserPicList(mUserPicList);
            }
        }

        @Override
        public void onClick(View v) {
            // Label views are routed here through setOnLabelClickListener(this) and arrive in the
            // default case.
            switch (v.getId()) {
                case R.id.all_label:
                    startUserLabelActivity();
                    break;
                case R.id.user_nick:
                    // Name and sign can be edited only on one's own profile. Request codes 23 and
                    // 22 tell the two results apart, and the current value is passed as prefilled
                    // text.
                    if (isSelf()) {
                        jumpActivity(23, R.string.pathEditNickActivity,
                                mUserVO.getUserName());
                    }
                    break;
                case R.id.user_sign:
                    if (isSelf()) {
                        jumpActivity(22, R.string.pathEditSignActivity,
                                mUserVO.getUserBrief());
                    }
                    break;
                default:
                    // A tap on a label on someone else's profile shows a hint toast; on one's own
                    // profile it does nothing.
                    if (v instanceof DraweeLaybelView && !isSelf()) {
                        ToastUtil.showToast(v.getContext(), R.string.face_verify_hint);
                    }
                    break;
            }
        }

        @Override
        public void onLabelEdited(ArrayList<LabelResultListBean> labelResultListBeans) {
            if (mUserVO != null) {
                // Keeps the VO's labels in sync with edits, so a later startUserLabelActivity
                // sends the edited list.
                mUserVO.setLabelResultList(labelResultListBeans);
            }
        }
    }

    private void startUserLabelActivity() {
        // Without a user or a label list nothing is started.
        if (mUserVO == null || mUserVO.getLabelResultList() == null) {
            return;
        }
        // Request code 18. The extras are filled in the callback and read mUserVO at that moment.
        ActivityLauncher.startActivityForResult(mContext, R.string.pathUserLabelActivity,
                18, new Action<Intent>() {
                    @Override
                    public void done(Intent intent) {
                        intent.putExtra("extra_refer_type", "u");
                        intent.putExtra("extra_refer_id", String.valueOf(mUserVO.getUid()));
                        intent.putExtra("extra_refer_avatar", mUserVO.getUserAvatar());
                        intent.putExtra("extra_label_list", mUserVO.getLabelResultList());
                    }
                });
    }

    private void jumpActivity(int requestCode, int pathResId, final String recommends) {
        ActivityLauncher.launchActivityForResult(mContext, pathResId, requestCode).start(new Action<Intent>() {
            @Override
            public void done(Intent intent) {
                // Always set. The prefill text is added only when it is non-empty.
                intent.putExtra("extra_modify_avatar_is_upload_info", true);
                if (!TextUtils.isEmpty(recommends)) {
                    intent.putExtra("extra_recommend_edit_texts", recommends);
                }
            }
        });
    }
}
