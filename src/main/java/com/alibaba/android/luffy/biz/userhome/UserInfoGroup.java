/*
 * Renders the header of a user home page: profile text, counters, photo wall, labels and post
 * tabs, stacked vertically in one custom LinearLayout. The host pushes data in through
 * updateUserProfile, updateUserPicList, updateUserLabelList and setTabList. Each of these rebinds
 * its own views and then recomputes the section backgrounds from the shared visibility state of
 * the photo wall, labels and tabs. Taps go through onClick to the open* helpers, which launch
 * screens on ActivityStack's top activity. Layout changes are reported back through
 * UserInfoChangeListener after the next layout pass. Photo updates that arrive before a profile
 * are held back and replayed once the profile is bound.
 */
package com.alibaba.android.luffy.biz.userhome;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.tools.ActivityStack;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.tools.TimeUtils;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.luffy.widget.FoldTextView;
import com.alibaba.android.luffy.widget.FriendOptButton;
import com.alibaba.android.luffy.widget.MediaData;
import com.alibaba.android.rainbow_data_remote.model.bean.LabelResultListBean;
import com.alibaba.android.rainbow_data_remote.model.bean.PostTabBean;
import com.alibaba.android.rainbow_data_remote.model.bean.UserPeepBean;
import com.alibaba.android.rainbow_data_remote.model.community.userhome.UserHomePageBean;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.StringUtils;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;
import com.alibaba.rainbow.commonui.DisplayUtils;
import com.alibaba.rainbow.commonui.view.TextTabIndicatorView;
import com.alibaba.rainbow.commonui.view.UserLabelLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UserInfoGroup extends LinearLayout implements View.OnClickListener {
    /**
     * Upper bound for the new-fans badge number, so 250 new followers shows as "+100".
     */
    private static final int MAX_NEW_FOLLOW_BADGE = 100;
    private PhotoWallIndicator photoWallIndicator;
    private UserLabelLayout userLabelLayout;
    private UserHomePageBean userHomePage;
    private PhotoWallIndicator.OnIndicatorItemClickedListener indicatorItemClickListener;
    private TextView nickView;
    private FoldTextView signView;
    private TextView baseInfoView;
    private TextView peepView;
    private ViewGroup peepGroup;
    private ViewGroup fenceGroup;
    private TextView fenceCountView;
    private ViewGroup followGroup;
    private TextView followCountView;
    private TextView followTailView;
    private ViewGroup fansGroup;
    private TextView fansCountView;
    private TextView fansTailView;
    private TextView newFansTips;
    private TextView labelAddView;
    private View.OnClickListener addLabelClickListener;
    private View labelContainer;
    private View fenceRemindView;
    private View viewerFilterView;
    private View divider;
    private View tabContainer;
    private View tabDivider;
    private View infoContainer;
    private FriendOptButton friendButton;
    private TextTabIndicatorView tabIndicator;
    private ViewerFilterListener viewerFilterListener;
    /**
     * Holds the latest photo update requested before any profile was bound; a later request
     * replaces an earlier one, and updateUserProfile runs and clears it.
     */
    private Runnable pendingPhotoUpdate;
    /**
     * Starts true so backgrounds assume labels exist until updateUserLabelList says otherwise.
     */
    private boolean labelsVisible = true;
    /**
     * Set only by setIsSelf and used by setSelectedTab; other self checks go through isSelfUser,
     * which compares uids instead.
     */
    private boolean self;
    /**
     * Chooses which viewed-post sum getViewedCount reads for each tab label; changed through
     * updateViewer.
     */
    private int viewerType;
    private List<PostTabBean> tabList;
    private UserInfoChangeListener userInfoChangeListener;

    /**
     * Reacts to signature text changes by re-measuring the whole group, then notifies the host
     * once the new layout has been applied.
     */
    private FoldTextView.TextChangeListener textChangeListener = new FoldTextView.TextChangeListener() {
        @Override
        public void onTextChange() {
            // The signature height can change with folding, so the parent must measure again
            // before listeners read new heights.
            requestLayout();
            // A fresh one-shot listener is added on each text change; the callback waits for the
            // global layout so the measured height is already updated when onChange runs.
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (userInfoChangeListener != null) {
                        userInfoChangeListener.onChange();
                    }

                    LogUtils.i("FoldTextView", "onGlobalLayout " + getMeasuredHeight());

                    // Removing itself keeps each listener to a single firing; without this,
                    // onChange would run on every later layout.
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }
    };

    public UserInfoGroup(Context context, @Nullable AttributeSet attrs) {
        // All child views are inflated and looked up here, so the getters and setters below can
        // rely on them once construction finishes.
        super(context, attrs);

        initViews();
    }

    /**
     * Appends a full-width, 1px line in the common divider color as the last child.
     * updateBackgrounds may hide it when neither the labels nor the tabs are shown.
     */
    private void addDivider() {
        divider = new View(getContext());
        LinearLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        divider.setLayoutParams(layoutParams);

        divider.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.common_divider_color));
        addView(divider);
    }

    /**
     * Counts below 10000 print as plain integers. Larger counts are divided by 10000 and printed
     * with one decimal and a "w" suffix, so 12345 gives "1.2w" and 10000 gives "1.0w".
     */
    private String formatCount(int count) {
        if (count < 10000) {
            return String.valueOf(count);
        } else {
            return String.format("%.1fw", (float) count / 10000);
        }
    }

    // viewerType: 1 friends, 2 strangers, otherwise everyone
    private int getViewedCount(PostTabBean tab) {
        switch (viewerType) {
            case 1:
                return tab.getFriendViewedPostSum();
            case 2:
                return tab.getStrangerViewedPostSum();
            default:
                return tab.getDisplayViewedPostSum();
        }
    }

    /**
     * Only the profile owner can open the fans list. Before launching, the new-follower count is
     * zeroed, and the rebind then hides the badge.
     */
    private void openFansList() {
        if (userHomePage == null) {
            return;
        }

        if (!isSelfUser()) {
            return;
        }

        // Zeroed before bindUserInfo so the rebind sees no new followers and hides newFansTips,
        // even if no activity is on top to launch.
        userHomePage.setNewFollowUserCount(0);
        if (ActivityStack.getInstance().getTopActivity() != null) {
            RBActivityLauncherUtils.enterFansListActivity(ActivityStack.getInstance().getTopActivity(), Long.toString(userHomePage.getUid()));
        }
        bindUserInfo();
    }

    /**
     * Like openFansList, only the profile owner can open it. No counter is cleared and nothing is
     * rebound.
     */
    private void openFollowList() {
        if (userHomePage == null) {
            return;
        }

        if (!isSelfUser()) {
            return;
        }

        if (ActivityStack.getInstance().getTopActivity() != null) {
            RBActivityLauncherUtils.enterFollowsListActivity(ActivityStack.getInstance().getTopActivity(), Long.toString(userHomePage.getUid()));
        }
    }

    /**
     * Owner-only. The activity gets the seen list, each entry is then marked as not new, and the
     * new-seen count is zeroed before rebinding.
     */
    private void openPeepHistory() {
        if (userHomePage == null) {
            return;
        }

        if (!isSelfUser()) {
            return;
        }

        ArrayList<UserPeepBean> userPeeps = userHomePage.getUserSeenList();
        if (userPeeps != null) {
            if (ActivityStack.getInstance().getTopActivity() != null) {
                RBActivityLauncherUtils.enterUserPeerHistoryActivity(ActivityStack.getInstance().getTopActivity(), userPeeps);
            }

            // Runs after the launch call, and only when the list is non-null; the new-seen count
            // below is reset either way.
            for (UserPeepBean userPeep : userPeeps) {
                userPeep.setNew(false);
            }
        }

        userHomePage.setNewSeenCount(0);

        bindUserInfo();
    }

    /**
     * Unlike the fans and follow lists, it is open for any viewed profile. It passes the uid and
     * the four area counters from the bound profile to the launcher.
     */
    private void openAoiList() {
        if (fenceRemindView == null) {
            return;
        }
        if (userHomePage != null) {
            if (ActivityStack.getInstance().getTopActivity() != null) {
                RBActivityLauncherUtils.enterMyAoiActivity(ActivityStack.getInstance().getTopActivity(),
                        Long.toString(userHomePage.getUid()),
                        userHomePage.getOwnAoiCount(),
                        userHomePage.getUserLightTimes(),
                        userHomePage.getSubscribedAoiCount(),
                        userHomePage.getWishAoiPoiCount()
                );
            }
        }
    }


    private void notifyViewerFilter() {
        if (viewerFilterListener != null) {
            viewerFilterListener.onViewFilterClicked();
        }
    }


    /**
     * Inflation order sets the vertical order of the sections: info, photo wall, labels, tabs,
     * then the divider added last.
     */
    private void initViews() {
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.user_info_group, this, true);
        inflater.inflate(R.layout.photo_wall_indicator_group, this, true);
        inflater.inflate(R.layout.user_label_group, this, true);
        inflater.inflate(R.layout.user_main_feed_tab_layout, this, true);
        addDivider();

        photoWallIndicator = (PhotoWallIndicator) findViewById(R.id.photo_wall_indicator);
        // At construction the listener field is still unset, so this registers nothing useful;
        // setIndicatorItemClickListener applies the real one later.
        photoWallIndicator.setOnIndicatorItemClickedListener(this.indicatorItemClickListener);
        infoContainer = findViewById(R.id.user_info_container);
        findBaseViews();
        bindLabelAddView();
        bindTabViews();
        setupLabelLayout();
    }

    /**
     * Looks up the profile, counter, label and friend-button views and wires their taps to this
     * class's onClick. The signature also gets textChangeListener so fold changes re-measure the
     * group.
     */
    private void findBaseViews() {
        nickView = (TextView) findViewById(R.id.user_nick);
        nickView.setOnClickListener(this);
        signView = (FoldTextView) findViewById(R.id.user_sign);
        signView.setOnClickListener(this);
        signView.setOnTextChangeListener(textChangeListener);
        baseInfoView = (TextView) findViewById(R.id.uig_base_info);
        peepView = (TextView) findViewById(R.id.user_peep);
        peepGroup = (ViewGroup) findViewById(R.id.user_peep_group);
        peepGroup.setOnClickListener(this);

        followGroup = (ViewGroup) findViewById(R.id.ppsa_follow_count_group);
        followCountView = (TextView) findViewById(R.id.ppsa_follow_count);
        followTailView = (TextView) findViewById(R.id.ppsa_follow_tail);
        followGroup.setOnClickListener(this);

        fansGroup = (ViewGroup) findViewById(R.id.ppsa_fans_count_group);
        fansCountView = (TextView) findViewById(R.id.ppsa_fans_count);
        fansTailView = (TextView) findViewById(R.id.ppsa_fans_tail);
        newFansTips = (TextView) findViewById(R.id.ppsa_new_fans_tips);
        fansGroup.setOnClickListener(this);

        fenceGroup = (ViewGroup) findViewById(R.id.ppsa_fence_count_group);
        fenceCountView = (TextView) findViewById(R.id.ppsa_fence_count);
        fenceGroup.setOnClickListener(this);

        fenceRemindView = findViewById(R.id.ppsa_subscirbe_remind);
        friendButton = (FriendOptButton) findViewById(R.id.auh_button);
        friendButton.setTextSize(12.0F);
        // The friend button is shown at a 12sp text size and may offer a follow action.
        friendButton.setCanShowFollow(true);

        labelContainer = findViewById(R.id.user_label_container);
        userLabelLayout = (UserLabelLayout) findViewById(R.id.user_label);
    }

    /**
     * The add-label listener is usually null at this point; setAddLabelClickListener re-applies it
     * once the host supplies one.
     */
    private void bindLabelAddView() {
        labelAddView = (TextView) findViewById(R.id.user_label_add);
        labelAddView.setOnClickListener(addLabelClickListener);
        labelAddView.setCompoundDrawablePadding(DisplayUtils.dp2px(3.0F));
        Drawable cameraDrawable = getResources().getDrawable(R.drawable.edit_impression);
        // setCompoundDrawables draws nothing unless the bounds are set, so the icon is given a
        // 15dp square here.
        cameraDrawable.setBounds(0, 0, DisplayUtils.dp2px(15.0F), DisplayUtils.dp2px(15.0F));
        labelAddView.setCompoundDrawables(cameraDrawable, null, null, null);
    }

    private void bindTabViews() {
        tabContainer = findViewById(R.id.user_main_tab_indicator_container);
        tabDivider = findViewById(R.id.user_main_tab_indicator_divider);
        tabIndicator = (TextTabIndicatorView) findViewById(R.id.user_main_tab_indicator);
        tabIndicator.setItemPadding(DisplayUtils.dp2px(5.0F));
        viewerFilterView = findViewById(R.id.user_main_viewer_filter);
        viewerFilterView.setOnClickListener(this);
    }

    /**
     * Sets the label row to show as one line of white, non-bold 12sp labels without counts. Any
     * tap on a label goes to openLabelPage.
     */
    private void setupLabelLayout() {
        userLabelLayout.setStyle(-0x12);
        userLabelLayout.setShowCount(false);
        userLabelLayout.setInOneLine(true);
        userLabelLayout.setTextStyleBold(false);
        userLabelLayout.setLabelClickable(true);
        userLabelLayout.setLabelClickListener((v) -> openLabelPage(), null);
        userLabelLayout.disableMinWidth();
        userLabelLayout.setTextHeight(getResources().getDimensionPixelSize(R.dimen.impression_dialog_label_height));
        userLabelLayout.setHorizontalPadding(DisplayUtils.dp2px(10.0F));
        userLabelLayout.setMarginBottom(DisplayUtils.dp2px(10.0F));
        userLabelLayout.setTextSize(12);
        userLabelLayout.setMaxLines(1);
        userLabelLayout.setTextColor(getResources().getColor(R.color.white), getResources().getColor(R.color.white));
        userLabelLayout.setStarGap(DisplayUtils.dp2px(4.0F));
    }

    /**
     * Returns false until a profile is bound. The uid is compared as a string against
     * UserManager's uid.
     */
    private boolean isSelfUser() {
        if (userHomePage == null) {
            return false;
        }

        return String.valueOf(userHomePage.getUid()).equals(UserManager.getInstance().getUid());
    }

    /**
     * Does nothing when no activity is on top. Otherwise it builds an ARouter postcard for the
     * edit screen with the upload flag and the current user's gender. It attaches the current text
     * as the default input only when that text is non-empty. It then navigates with a request
     * code, so the result comes back to the top activity.
     */
    private void navigateToEdit(int requestCode, String path, String defaultInput) {
        if (ActivityStack.getInstance().getTopActivity() == null) {
            return;
        }
        Postcard postcard = ARouter.getInstance().build(path)
                .withBoolean("extra_modify_avatar_is_upload_info", true)
                .withString("extra_update_user_avatar_gender", UserManager.getInstance().getUserGender());

        if (!TextUtils.isEmpty(defaultInput)) {
            postcard.withSerializable("extra_recommend_edit_texts", defaultInput);
        }

        postcard.navigation(ActivityStack.getInstance().getTopActivity(), requestCode);
    }

    /**
     * Needs a bound profile with a non-null label list, even an empty one. The owner goes to the
     * self face screen and anyone else to the register screen for the viewed uid.
     */
    private void openLabelPage() {
        if (userHomePage == null || userHomePage.getLabelResultList() == null) {
            return;
        }
        if (ActivityStack.getInstance().getTopActivity() == null) {
            return;
        }

        if (isSelfUser()) {
            RBActivityLauncherUtils.enterFaceSelfActivity(ActivityStack.getInstance().getTopActivity(), false, 0, 25);
        } else {
            RBActivityLauncherUtils.enterFaceRegisterActivity(ActivityStack.getInstance().getTopActivity(), String.valueOf(userHomePage.getUid()),
                    false, 25);
        }
    }

    /**
     * Tabs are shown only when the list holds more than one entry. Otherwise the container gets
     * zero height and is made invisible, which also makes isTabShowing false.
     */
    private void refreshTabs() {
        LinearLayout.LayoutParams layoutParams = (LayoutParams) tabContainer.getLayoutParams();

        if (tabList != null && tabList.size() > 1) {
            List<TextTabIndicatorView.TabItem> tabItems = new ArrayList<>();
            for (PostTabBean tabBean : tabList) {
                int displayCount = getViewedCount(tabBean);
                // The second text includes the viewed count for the current viewer type and is
                // left null when that count is zero. A "Posts" tab with 7 views gives "Posts 7".
                TextTabIndicatorView.TabItem tabItem = new TextTabIndicatorView.TabItem(tabBean.getName(), displayCount == 0 ? null : tabBean.getName() + " " + displayCount);
                tabItems.add(tabItem);
            }
            tabIndicator.setTabs(tabItems);
            // With fewer than four tabs, each tab gets a quarter of the screen. For example, three
            // tabs on a 1080px screen make the indicator 270 * 3 = 810px wide.
            if (tabItems.size() < 4) {
                tabIndicator.getLayoutParams().width = (DisplayUtils.getScreenWidthPx() / 4) * tabItems.size();
            }
            tabContainer.setVisibility(View.VISIBLE);

            layoutParams.height = LayoutParams.WRAP_CONTENT;
            tabContainer.setLayoutParams(layoutParams);
        } else {
            layoutParams.height = 0;
            tabContainer.setLayoutParams(layoutParams);
            tabContainer.setVisibility(View.INVISIBLE);
        }

        // Tab visibility feeds into the background choice, so the backgrounds are recomputed after
        // every tab refresh.
        updateBackgrounds();
        // Posting to the indicator delays the notification until after the pending layout, so the
        // host reads the new tab size.
        tabIndicator.post(() -> {
            if (userInfoChangeListener != null) {
                userInfoChangeListener.onChange();
            }
        });
    }

    @SuppressLint("SetTextI18n")
    private void bindUserInfo() {
        if (nickView == null) {
            return;
        }

        if (userHomePage == null) {
            return;
        }

        nickView.setText(userHomePage.getUserName());
        String userBrief = userHomePage.getUserBrief();
        if (!TextUtils.isEmpty(userBrief)) {
            signView.setText(userBrief);
        } else {
            // An empty brief falls back to the no-signature string resource.
            signView.setText(R.string.no_sign);
        }

        Date dob = userHomePage.getUserDob();
        // A gender of "M" maps to one label and any other non-empty value to the other; an empty
        // gender leaves the string empty.
        String sexStr = TextUtils.isEmpty(userHomePage.getUserGender()) ? "" :
                "M".equals(userHomePage.getUserGender()) ? "男" : "女";
        // Picks one of the base-info format strings from three inputs: gender present, birth date
        // present, and a positive realog day count. If there is no birth date and no positive day
        // count, the bare gender label, or an empty string, is used as is.
        if (dob == null) {
            if (userHomePage.getRealogDays() > 0) {
                if (TextUtils.isEmpty(sexStr)) {
                    sexStr = getResources().getString(R.string.user_main_user_base_info_no_dob_and_sex, userHomePage.getRealogDays());
                } else {
                    sexStr = getResources().getString(R.string.user_main_user_base_info_no_dob_or_sex,
                            sexStr, userHomePage.getRealogDays());
                }
            }

        } else {
            if (userHomePage.getRealogDays() > 0) {
                if (TextUtils.isEmpty(sexStr)) {
                    sexStr = getResources().getString(R.string.user_main_user_base_info_no_dob_or_sex,
                            TimeUtils.getConstellationByTime(dob.getTime()),
                            userHomePage.getRealogDays());
                } else {
                    sexStr = getResources().getString(R.string.user_main_user_base_info,
                            sexStr, TimeUtils.getConstellationByTime(dob.getTime()), userHomePage.getRealogDays());
                }
            } else {
                if (TextUtils.isEmpty(sexStr)) {
                    // With a birth date but no gender and no positive day count, only the string
                    // derived from the birth date is shown.
                    sexStr = TimeUtils.getConstellationByTime(dob.getTime());
                } else {
                    sexStr = getResources().getString(R.string.user_main_user_base_info_norealog,
                            sexStr, TimeUtils.getConstellationByTime(dob.getTime()));
                }
            }
        }
        baseInfoView.setText(sexStr);
        // LinkMovementMethod lets any clickable spans in the formatted base-info text respond to
        // taps.
        baseInfoView.setMovementMethod(LinkMovementMethod.getInstance());

        int seenCount = userHomePage.getUserSeenTimes();
        boolean self = isSelfUser();
        // The owner always sees the seen counter, even at zero. Other viewers see it only when it
        // is positive.
        if (!self && seenCount <= 0) {
            peepGroup.setVisibility(View.GONE);
        } else {
            peepGroup.setVisibility(View.VISIBLE);
            String seenStr = formatCount(seenCount);
            peepView.setText(seenStr);
        }
        fenceCountView.setText(formatCount(userHomePage.getMyAoiCount()));
        int fansCount = userHomePage.getFollowUserCount();
        // The fans block is hidden when the count is zero or negative. The tail text switches
        // between the owner and other wording.
        if (fansCount > 0) {
            fansGroup.setVisibility(View.VISIBLE);
            String fansText = formatCount(fansCount);
            fansCountView.setText(fansText);
            fansTailView.setText(self ? R.string.my_fans : R.string.his_fans);
            // The measured pixel width of the count text positions the badge just after the
            // number.
            float fansWidth = StringUtils.measureTextSafely(fansCountView.getPaint(), fansText);
            int newFollowCount = userHomePage.getNewFollowUserCount();
            if (self && newFollowCount > 0) {
                newFansTips.setVisibility(View.VISIBLE);
                // The badge is shown only to the owner. At most MAX_NEW_FOLLOW_BADGE is displayed,
                // with a leading plus sign.
                newFansTips.setText("+" + Math.min(newFollowCount, MAX_NEW_FOLLOW_BADGE));
                ViewGroup.MarginLayoutParams layoutParams = (MarginLayoutParams) newFansTips.getLayoutParams();
                // The left margin is the count width plus 50dp. A count text 30px wide on a 3x
                // screen gives 30 + 150 = 180px.
                layoutParams.leftMargin = (int) (fansWidth + DisplayUtils.dp2px(50.0F));
                newFansTips.setLayoutParams(layoutParams);
            } else {
                newFansTips.setVisibility(View.GONE);
            }
        } else {
            fansGroup.setVisibility(View.GONE);
        }

        int followCount = userHomePage.getFollowedUserCount();
        if (followCount > 0) {
            followGroup.setVisibility(View.VISIBLE);
            followCountView.setText(formatCount(followCount));
            followTailView.setText(self ? R.string.my_follow : R.string.his_follow);
        } else {
            followGroup.setVisibility(View.GONE);
        }
    }

    /**
     * Chooses backgrounds from three states. If the photo wall is visible, the labels and tabs get
     * flat white backgrounds. Otherwise, if labels are visible, the label box gets the rounded
     * white shape. Otherwise the tab divider is hidden, and the tab box is rounded if tabs show or
     * the bottom divider is hidden if they don't.
     */
    private void updateBackgrounds() {
        Drawable white = getContext().getResources().getDrawable(R.drawable.shape_corner_white);
        if (photoWallIndicator.getVisibility() == View.VISIBLE) {
            labelContainer.setBackgroundColor(Color.WHITE);
            tabContainer.setBackgroundColor(Color.WHITE);
            tabDivider.setVisibility(View.VISIBLE);
        } else {
            if (labelsVisible) {
                labelContainer.setBackground(white);
                tabContainer.setBackgroundColor(Color.WHITE);
                tabDivider.setVisibility(View.VISIBLE);
            } else {
                tabDivider.setVisibility(View.GONE);
                if (isTabShowing()) {
                    tabContainer.setBackground(white);
                } else {
                    divider.setVisibility(View.GONE);
                }
            }
        }
    }

    public FriendOptButton getFriendButton() {
        return friendButton;
    }

    /**
     * Y offset of the tab container inside this group, which the host can use to position its own
     * tab bar.
     */
    public float getPostTabY() {
        return tabContainer.getY();
    }

    /**
     * Reports zero while the tabs are hidden, since the container keeps its last height while
     * invisible.
     */
    public int getTabHeight() {
        return isTabShowing() ? tabContainer.getHeight() : 0;
    }

    public float getUserInfoHeight() {
        return infoContainer.getHeight();
    }

    public boolean isTabShowing() {
        return tabContainer.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onClick(View v) {
        // Nickname and signature taps open their edit screens only for the owner. The label and
        // fence branches log a page-click event that depends on whether the profile is the owner's
        // before navigating.
        switch (v.getId()) {
            case R.id.all_label:
                if (isSelfUser()) {
                    AnalyticsTracker.onUTPageClick("Page_LANProfileMy", "click_allimpression");
                } else {
                    AnalyticsTracker.onUTPageClick("Page_LANProfileOther", "click_allimpression");
                }
                openLabelPage();
                break;
            case R.id.user_peep_group:
                openPeepHistory();
                break;
            case R.id.ppsa_fans_count_group:
                openFansList();
                break;
            case R.id.ppsa_follow_count_group:
                openFollowList();
                break;
            case R.id.ppsa_fence_count_group:
                if (isSelfUser()) {
                    AnalyticsTracker.onUTPageClick("Page_LANProfileMy", "myfence");
                } else {
                    AnalyticsTracker.onUTPageClick("Page_LANProfileOther", "hisfence");
                }
                openAoiList();
                break;
            case R.id.user_main_viewer_filter:
                notifyViewerFilter();
                break;
            case R.id.user_nick:
                if (isSelfUser() && userHomePage != null) {
                    // Request code 23 with the current nickname as the default edit text.
                    navigateToEdit(23,
                            "/rainbow/user/edit/nick",
                            userHomePage.getUserName());
                }
                break;
            case R.id.user_sign:
                if (isSelfUser() && userHomePage != null) {
                    // Request code 22 with the current brief as the default edit text.
                    navigateToEdit(22,
                            "/rainbow/user/edit/sign",
                            userHomePage.getUserBrief());
                }
                break;
            default:
                break;
        }
    }

    /**
     * When translateY is negative, the info block moves down by half the scroll; -100 gives 50.
     * The alpha is squared so it fades faster: 0.5 becomes 0.25.
     */
    public void onLayerScrollChanged(float translateY, float alpha) {
        if (infoContainer != null) {
            infoContainer.setTranslationY(translateY >= 0 ? 0 : -translateY / 2);
            infoContainer.setAlpha(alpha * alpha);
        }
    }

    /**
     * Stored so initViews-time wiring can be repeated, and applied at once if the view already
     * exists.
     */
    public void setAddLabelClickListener(OnClickListener addLabelClickListener) {
        this.addLabelClickListener = addLabelClickListener;
        if (labelAddView != null) {
            labelAddView.setOnClickListener(this.addLabelClickListener);
        }
    }

    public void setFenceRemindStatus(boolean needRemindToSee) {
        if (fenceRemindView != null) {
            fenceRemindView.setVisibility(needRemindToSee ? View.VISIBLE : View.GONE);
        }
    }

    public void setIndicatorItemClickListener(PhotoWallIndicator.OnIndicatorItemClickedListener indicatorItemClickListener) {
        this.indicatorItemClickListener = indicatorItemClickListener;
        this.photoWallIndicator.setOnIndicatorItemClickedListener(this.indicatorItemClickListener);
    }

    /**
     * Stores the flag that setSelectedTab uses and shows the viewer filter only for the owner. The
     * fence caption switches to the other-user wording only when self is false, and nothing here
     * switches it back.
     */
    public void setIsSelf(boolean self) {
        this.self = self;
        if (viewerFilterView != null) {
            viewerFilterView.setVisibility(self ? View.VISIBLE : View.GONE);
        }
        TextView fenceTipTv = (TextView) findViewById(R.id.ppsa_fence);
        if (fenceTipTv != null && !this.self) {
            fenceTipTv.setText(R.string.his_fence);
        }
    }

    public void setOnHeightChangeListener(FoldTextView.HeightChangeListener heightChangeListener) {
        signView.setOnHeightChangeListener(heightChangeListener);
    }

    public void setSelectedTab(int tab) {
        if (tabIndicator != null) {
            tabIndicator.setCurrentItem(tab);
        }

        // The viewer filter is shown only on the first tab of the owner's own page.
        if (tab == 0 && self) {
            viewerFilterView.setVisibility(View.VISIBLE);
        } else {
            viewerFilterView.setVisibility(View.GONE);
        }
    }

    public void setTabItemClickListener(TextTabIndicatorView.IndicatorListener tabItemClickListener) {
        tabIndicator.setIndicatorEventListener(tabItemClickListener);
    }

    /**
     * Any new list replaces the old one, and the tab row is rebuilt at once from the current
     * viewer type.
     */
    public void setTabList(List<PostTabBean> tabList) {
        this.tabList = tabList;
        refreshTabs();
    }

    public void setUserInfoChangeListener(UserInfoChangeListener userInfoChangeListener) {
        this.userInfoChangeListener = userInfoChangeListener;
    }

    public void setViewerFilterOnClickListener(ViewerFilterListener viewFilterClickListener) {
        viewerFilterListener = viewFilterClickListener;
    }

    /**
     * A null or empty list hides the whole label section and clears labelsVisible, which changes
     * the background choice that follows.
     */
    public void updateUserLabelList(ArrayList<LabelResultListBean> labelListBean) {
        if (labelListBean == null || labelListBean.isEmpty()) {
            labelContainer.setVisibility(View.GONE);
            labelsVisible = false;
        } else {
            labelContainer.setVisibility(View.VISIBLE);
            labelsVisible = true;
            userLabelLayout.updateLabelDatas(labelListBean);
        }
        updateBackgrounds();
    }

    /**
     * The photo wall needs the profile uid. Without a profile, the call is stored as a deferred
     * runnable and replayed by updateUserProfile.
     */
    public void updateUserPicList(List<MediaData> mediaData) {
        if (userHomePage == null) {
            pendingPhotoUpdate = () -> updateUserPicList(mediaData);
            return;
        }

        long uid = userHomePage.getUid();
        photoWallIndicator.setPhotoList(mediaData, uid);
        updateBackgrounds();

        // The notification is posted so the host reacts after the photo wall has been laid out.
        photoWallIndicator.post(() -> {
            if (userInfoChangeListener != null) {
                userInfoChangeListener.onChange();
            }
        });
    }

    /**
     * Binds the text fields and labels from the new profile first. Then it replays any deferred
     * photo update, which now finds a non-null profile and runs straight through.
     */
    public void updateUserProfile(UserHomePageBean userHomePageBean) {
        this.userHomePage = userHomePageBean;
        bindUserInfo();
        updateUserLabelList(userHomePageBean.getLabelResultList());

        if (pendingPhotoUpdate != null) {
            pendingPhotoUpdate.run();
            // Cleared after running so a later profile update doesn't apply the old photo list
            // again.
            pendingPhotoUpdate = null;
        }
    }

    /**
     * The tab position doubles as the viewer type, so it uses the same mapping as getViewedCount,
     * and the tab labels are rebuilt with the matching counts.
     */
    public void updateViewer(int tabPos) {
        viewerType = tabPos;
        refreshTabs();
    }

    /**
     * Called after the group's layout changes from text, tab or photo updates.
     */
    public interface UserInfoChangeListener {
        void onChange();
    }

    /**
     * Called when the viewer-filter control is tapped.
     */
    public interface ViewerFilterListener {
        void onViewFilterClicked();
    }
}
