/*
 * Shows a ranked list of users' vitality scores within one area, with the current user's own score
 * card above it, inside a top-bar activity. onCreate reads the area id, area name and spread flag
 * from the intent, builds the views, then creates an AoiVitalityLoader whose callbacks fill
 * vitalityList (which the adapter renders) and the score card. The list container is a
 * NestedScrollRefreshLayout that is moved by translationY rather than scrolled: nested scrolls and
 * flings shift it between the top-bar offset, dp250 and dp600, and it snaps to one of those when
 * motion stops, with the score card following. Scroll steps and container animations also fade the
 * top bar between transparent and opaque white. Each of the two animators drops a new run of its
 * own while one is in flight.
 */
package com.alibaba.android.geography.biz.aoifeed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.RBApplication;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.geography.biz.aoifeed.feed.AoiVitalityLoader;
import com.alibaba.android.geography.biz.aoifeed.feed.AoiVitalityView;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.TopBarActivity;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.tools.ActivityStack;
import com.alibaba.android.luffy.widget.NestedScrollRefreshLayout;
import com.alibaba.android.luffy.widget.dialog.AppUpdateDialog;
import com.alibaba.android.rainbow_data_remote.model.bean.AoiListVitalityBean;
import com.alibaba.android.rainbow_data_remote.model.bean.AoiUserVitalityBean;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.rainbow.commonui.DisplayUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 区域活跃度列表页
 */
@Route(path = "/rainbow/feed/aoi/vitality/list")
public class AoiVitalityListActivity extends TopBarActivity implements View.OnClickListener {

    /**
     * Intent extra keys read by readIntentExtras; KEY_NEED_SPREAD picks the starting translation
     * of the list container (dp600 when true, dp250 otherwise) and defaults to false when absent.
     */
    public static final String KEY_AOI_ID = "key_vitality_aoi_id";
    public static final String KEY_AOI_NAME = "key_vitality_aoi_name";
    public static final String KEY_NEED_SPREAD = "key_vitality_need_spread";

    private TextView aoiNameView;
    private UserVitalityView userVitalityView;
    private NestedScrollRefreshLayout refreshLayout;
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private VitalityAdapter adapter;
    private AoiVitalityLoader loader;
    /**
     * Set just before refreshAnimator starts and cleared on its end or cancel; while true,
     * animateRefreshLayout and toggleUserVitality ignore calls.
     */
    private boolean isRefreshAnimating;
    private ValueAnimator refreshAnimator;
    /**
     * Set just before userVitalityAnimator starts and cleared on its end or cancel; while true,
     * animateUserVitalityView ignores calls.
     */
    private boolean isUserVitalityAnimating;
    private ValueAnimator userVitalityAnimator;
    private String aoiId;
    private String aoiName;
    private boolean needSpread;
    private final String TAG = "AoiVitalityListActivity";
    /**
     * Backing data of VitalityAdapter; a refresh replaces it, load-more appends to it, and the
     * nested-scroll callbacks do nothing while it is empty.
     */
    private List<AoiListVitalityBean> vitalityList = new ArrayList<>();
    /**
     * Pixel sizes computed once per instance: dp250 and dp600 are the middle and lower rest
     * positions of the list container, dp160 the resting translation of the score card, dp90 how
     * far above the top-bar offset the card goes when the list is at the top, dp70 widens the top
     * snap zone, dp15 is taken off the top-bar height, dp150 is the height of the fade band.
     */
    private int dp90 = DisplayUtils.dp2px(90);
    private int dp160 = DisplayUtils.dp2px(160);
    private int dp250 = DisplayUtils.dp2px(250);
    private int dp600 = DisplayUtils.dp2px(600);
    private int dp70 = DisplayUtils.dp2px(70);
    private int dp15 = DisplayUtils.dp2px(15);
    private int dp150 = DisplayUtils.dp2px(150);
    /**
     * Adapter position whose circle view is shown; -1 matches no row, and nothing in this class
     * assigns it another value, so every circle view is bound GONE.
     */
    private int selectedPosition = -1;
    /**
     * True while updateTopBarForScroll has left the bar partly faded, so moving past the fade band
     * restores the normal style only once.
     */
    private boolean isTopBarTransparent = false;
    /**
     * Cached by getTopBarOffset; 0 means not yet measured.
     */
    private int topBarOffset = 0;

    @Override
    public int getTopBarStyle() {
        return 3;
    }

    /**
     * Renders vitalityList rows; every styling branch sets all the same properties so a recycled
     * holder never keeps the look of its previous row.
     */
    private class VitalityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_aoi_vitality_layout, parent, false);
            return new ItemViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            AoiListVitalityBean vitalityBean = vitalityList.get(position);
            // The rounding params are fetched, changed per branch, and written back to the
            // hierarchy further down so the border change takes effect.
            GenericDraweeHierarchy draweeHierarchy = itemViewHolder.avatarView.getHierarchy();
            RoundingParams roundingParams = draweeHierarchy.getRoundingParams();
            // Styling keys on adapter position, not on the bean's rank: rows 0, 1 and 2 get a
            // crown icon, a colored number circle and a 2 dp white avatar border.
            if (position == 0) {
                itemViewHolder.positionTypeView.setImageResource(R.drawable.icon_aoi_feed_crown_1);
                itemViewHolder.positionTypeView.setVisibility(View.VISIBLE);
                itemViewHolder.positionView.setTextColor(getResources().getColor(R.color.white));
                itemViewHolder.positionView.setBackground(getResources().getDrawable(R.drawable.circle_number_one));
                roundingParams.setBorder(getResources().getColor(R.color.white), DisplayUtils.dp2px(2));
            } else if (position == 1) {
                itemViewHolder.positionTypeView.setImageResource(R.drawable.icon_aoi_feed_crown_2);
                itemViewHolder.positionTypeView.setVisibility(View.VISIBLE);
                itemViewHolder.positionView.setTextColor(getResources().getColor(R.color.white));
                itemViewHolder.positionView.setBackground(getResources().getDrawable(R.drawable.circle_number_two));
                roundingParams.setBorder(getResources().getColor(R.color.white), DisplayUtils.dp2px(2));
            } else if (position == 2) {
                itemViewHolder.positionTypeView.setImageResource(R.drawable.icon_aoi_feed_crown_3);
                itemViewHolder.positionTypeView.setVisibility(View.VISIBLE);
                itemViewHolder.positionView.setTextColor(getResources().getColor(R.color.white));
                itemViewHolder.positionView.setBackground(getResources().getDrawable(R.drawable.circle_number_three));
                roundingParams.setBorder(getResources().getColor(R.color.white), DisplayUtils.dp2px(2));
            } else {
                // INVISIBLE rather than GONE, so rows below the top three still reserve the
                // crown's space in the layout.
                itemViewHolder.positionTypeView.setVisibility(View.INVISIBLE);
                itemViewHolder.positionView.setTextColor(getResources().getColor(R.color.avatar_guide_title_color));
                itemViewHolder.positionView.setBackground(getResources().getDrawable(R.drawable.circle_gray_radius_12));
                // A zero-width transparent border clears the border a recycled top-three holder
                // may still carry.
                roundingParams.setBorder(getResources().getColor(R.color.transparent), DisplayUtils.dp2px(0));
            }
            // The sign of getRankDelta picks the arrow: positive shows the up arrow, negative the
            // down arrow, zero hides it.
            if (vitalityBean.getRankDelta() > 0) {
                itemViewHolder.trendView.setVisibility(View.VISIBLE);
                itemViewHolder.trendView.setImageResource(R.drawable.ico_vitality_trend_up);
            } else if (vitalityBean.getRankDelta() < 0) {
                itemViewHolder.trendView.setVisibility(View.VISIBLE);
                itemViewHolder.trendView.setImageResource(R.drawable.ico_vitality_trend_down);
            } else {
                itemViewHolder.trendView.setVisibility(View.INVISIBLE);
            }
            // The number shown comes from getRank, so it need not equal position + 1.
            itemViewHolder.positionView.setText(String.valueOf(vitalityBean.getRank()));
            draweeHierarchy.setRoundingParams(roundingParams);
            itemViewHolder.avatarView.setImageURI(vitalityBean.getAvatar());
            itemViewHolder.nameView.setText(vitalityBean.getName());
            itemViewHolder.scoreView.setText(String.valueOf(vitalityBean.getTotalScore()));
            // Stores the uid for the click handler, which opens a profile only when it is above
            // zero.
            itemViewHolder.setUid(vitalityBean.getUid());
            itemViewHolder.circleVitalityView.setUserVitalityInfo(RBApplication.getInstance(), vitalityBean.getScoreDetail());
            // Only the row at selectedPosition shows its circle view; all others are GONE so they
            // take no height.
            if (selectedPosition == position) {
                itemViewHolder.circleVitalityView.setVisibility(View.VISIBLE);
            } else {
                itemViewHolder.circleVitalityView.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return vitalityList.size();
        }
    }

    /**
     * Holds one row's views and the uid bound last; taps on the avatar or the name open that
     * user's home page.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView positionTypeView;
        private TextView positionView;
        private SimpleDraweeView avatarView;
        private TextView nameView;
        private View itemRootView;
        private TextView scoreView;
        private ImageView trendView;
        private CircleVitalityView circleVitalityView;
        /**
         * Stays 0 until setUid runs; onClick treats values at or below 0 as no user.
         */
        private long userId;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            itemRootView = itemView.findViewById(R.id.item_root_view);
            positionView = itemView.findViewById(R.id.tv_item_vitality_position);
            positionTypeView = itemView.findViewById(R.id.iv_item_vitality_position_type);
            avatarView = itemView.findViewById(R.id.iv_item_vitality_avatar);
            nameView = itemView.findViewById(R.id.tv_item_vitality_name);
            scoreView = itemView.findViewById(R.id.tv_item_vitality_score);
            trendView = itemView.findViewById(R.id.iv_item_vitality_trend);
            circleVitalityView = itemView.findViewById(R.id.view_item_circle_vitality);
            avatarView.setOnClickListener(this);
            nameView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_item_vitality_avatar:
                case R.id.tv_item_vitality_name:
                    // The launch context is the topmost activity from ActivityStack, and the
                    // launch is skipped if there is none or no positive uid was bound.
                    Activity tmpActivity = ActivityStack.getInstance().getTopActivity();
                    if (tmpActivity != null && userId > 0) {
                        RBActivityLauncherUtils.enterUserHomeActivity(tmpActivity, String.valueOf(userId));
                    }
                    break;
            }
        }

        public void setUid(long uid) {
            userId = uid;
        }
    }

    /**
     * Adds a single white text item to the top bar that opens the rule page through this
     * activity's onClick; the divider is made visible but at alpha 0 so updateTopBarAlpha can fade
     * it in.
     */
    private void initTopBarMenu() {
        setTopBarBottomDividerAlpha(0.0f);
        setTopBarBottomDividerVisible(true);
        View menuView = View.inflate(this, R.layout.single_text_menu, null);
        TextView menuText = menuView.findViewById(R.id.text);
        menuText.setClickable(true);
        menuText.setOnClickListener(this);
        menuText.setText(R.string.aoi_partner_rule_text);
        menuText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
        menuText.setTextColor(getResources().getColor(R.color.white));
        menuText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        addMenuView(menuView);
    }

    /**
     * Maps the container's translation to a top-bar style. Example with topBarH 123 px and dp150
     * 450 px: diff is 573, so curY 600 gives the transparent bar, curY 348 gives alpha (573 - 348)
     * / (573 - 123) = 0.5, and curY 100 restores the normal bar if it was faded.
     */
    private void updateTopBarForScroll(float curY) {
        int topBarH = getTopBarOffset();
        int diff = dp150 + topBarH;
        if (curY >= diff) {
            setTopBarTransparent();
            return;
        }
        // Inside the fade band alpha rises linearly from 0 at diff to 1 at topBarH.
        if (curY < diff && curY >= topBarH) {
            float alpha = (diff - curY) / (diff - topBarH);
            updateTopBarAlpha(alpha);
            isTopBarTransparent = true;
            return;
        }
        // Above the band the normal style is applied only on the first step after a fade, not on
        // every scroll event.
        if (isTopBarTransparent) {
            isTopBarTransparent = false;
            setTopBarNormal();
        }
    }

    private void readIntentExtras() {
        aoiId = getIntent().getStringExtra(KEY_AOI_ID);
        aoiName = getIntent().getStringExtra(KEY_AOI_NAME);
        // needSpread falls back to false; missing id or name extras stay null.
        needSpread = getIntent().getBooleanExtra(KEY_NEED_SPREAD, false);
    }

    /**
     * Creates the loader with callbacks that write into vitalityList, refreshLayout and the header
     * views, then requests the first page and the user's own score; it must run after initView
     * because those callbacks use the views that method finds.
     */
    private void loadData() {
        loader = new AoiVitalityLoader(aoiId, new AoiVitalityView() {
            @Override
            public void loadMoreAoiVitalityList(final boolean isSuccess, List<AoiListVitalityBean> list, boolean hasNextPage) {
                LogUtils.i(TAG, "loadMore list size: " + (list == null ? 0 : list.size()) + ", isSuccess: " + isSuccess + ", hasNextPage: " + hasNextPage);
                // Load-more is finished on every callback, success or not, so the layout leaves
                // its loading state even on failure.
                refreshLayout.finishLoadmore();
                if (isSuccess){
                    if (list != null && list.size() > 0) {
                        vitalityList.addAll(list);
                    }
                    adapter.notifyDataSetChanged();
                    // When hasNextPage is false, setLoadmoreFinished(true) stops further load-more
                    // triggers.
                    if (!hasNextPage){
                        refreshLayout.setLoadmoreFinished(true);
                    }
                }
            }

            @Override
            public void refreshAoiVitalityList(final boolean isSuccess, List<AoiListVitalityBean> list, boolean hasNextPage) {
                LogUtils.i(TAG, "refresh list size: " + (list == null ? 0 : list.size()) + ", isSuccess: " + isSuccess + ", hasNextPage: " + hasNextPage);
                // Pull-to-refresh is disabled in initView, so this guard only finishes a refresh
                // if one is actually running.
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.finishRefresh();
                }
                // The list is cleared before the success check, so a failed refresh also leaves
                // vitalityList empty; the adapter is notified only on success.
                vitalityList.clear();
                if (isSuccess){
                    if (list != null && list.size() > 0) {
                        vitalityList.addAll(list);
                    }
                    adapter.notifyDataSetChanged();
                    if (!hasNextPage){
                        refreshLayout.setLoadmoreFinished(true);
                    }
                }
            }

            @Override
            public void requestUserVitality(boolean isSuccess, AoiUserVitalityBean userVitalityBean) {
                if (isSuccess && userVitalityBean != null) {
                    // Falls back to the area name passed in the intent when the response carries
                    // none; both go through the same format string.
                    if (TextUtils.isEmpty(userVitalityBean.getAoiName())) {
                        aoiNameView.setText(String.format(getString(R.string.vitality_aoi_name_text), aoiName));
                    } else {
                        aoiNameView.setText(String.format(getString(R.string.vitality_aoi_name_text), userVitalityBean.getAoiName()));
                    }
                    userVitalityView.setUserVitalityInfo(AoiVitalityListActivity.this, userVitalityBean);
                }
            }
        });
        // The refresh callback clears the list first, so this first request fills an empty list
        // rather than appending.
        loader.refreshAoiVitalityList();
        loader.requestAoiUserVitality();
    }

    private void updateTopBarAlpha(float alpha) {
        // 对透明度做边界限制, 0 <= alpha <= 1
        if (Float.compare(alpha, 1) > 0) {
            alpha = 1;
        }
        if (Float.compare(alpha, 0) < 0) {
            alpha = 0;
        }
        // Below 1 the bar background is white and its items black, both with alpha (int)(255 *
        // alpha), e.g. 0.5 gives 127, and the divider takes the same fraction; at exactly 1 the
        // normal style is applied instead.
        if (alpha < 1) {
            int alphaInt = (int) (255 * alpha);
            setTopBarBackgroundColor(Color.argb(alphaInt, 255, 255, 255));
            setTopBarItemColor(Color.argb(alphaInt, 0, 0, 0));
            setTopBarBottomDividerAlpha(alpha);
            setBackText(R.string.vitality_text);
            setDarkStatusBarIcon(false);
        }else{
            setTopBarNormal();
        }
    }

    /**
     * Fully transparent style used while the list is low: no back text, a zero background color,
     * white items and the light status bar flag off.
     */
    private void setTopBarTransparent(){
        setBackText("");
        setTopBarBackgroundColor(0);
        setTopBarItemColor(Color.WHITE);
        setLightStatusBar(false);
        setLayoutFullScreen(true);
        setTopBarBottomDividerAlpha(0.0f);
    }

    /**
     * Wires the score card and its dialogs, the translating list container with its nested-scroll
     * rules, and the recycler view; it reads needSpread, so readIntentExtras must run first.
     */
    private void initView() {
        initTopBarMenu();
        aoiNameView = findViewById(R.id.tv_aoi_name);
        userVitalityView = findViewById(R.id.view_user_vitality);
        // The card starts at dp160, the same value getUserVitalityTargetY returns for any
        // container position below the top-bar offset.
        userVitalityView.setTranslationY(dp160);
        // A tap on the card toggles the list container between dp250 and dp600.
        userVitalityView.setViewClickListener(v -> {
            toggleUserVitality(true);
        });
        userVitalityView.setCircleItemClickListener(new CircleVitalityView.ItemClickListener() {
            @Override
            public void clickToCamera(int type) {
                // The type argument is used as a string resource id for the message. The dialog
                // can't be closed by back press or an outside touch, so one of its buttons must
                // close it.
                AppUpdateDialog exitDialog = new AppUpdateDialog.AppUpdateDialogBuilder(AoiVitalityListActivity.this)
                        .setMessage(getString(type))
                        .setPositiveMessage(getString(R.string.compare_to_share_text))
                        .setNegativeMessage(getString(R.string.cancel))
                        .isHasTwoButton(true)
                        .isTextStyleBold(false)
                        .canCancelable(false)
                        .canCanceledOnTouchOutside(false)
                        .setPositiveListener((dialog, which) -> {
                            // The click is logged first, then the dialog is dismissed before the
                            // main activity is entered.
                            AnalyticsTracker.onUTPageClick("Page_LANLanRankingList", "myscore_click_publish");
                            dialog.dismiss();
                            RBActivityLauncherUtils.enterMainActivity(1);
                        })
                        .setNegativeListener((dialog, which) -> dialog.dismiss())
                        .create();
                exitDialog.show();
            }

            @Override
            public void clickNoCheck() {
                // Single-button notice; its only button just dismisses it, and the same pattern is
                // used by clickToCheck below.
                AppUpdateDialog exitDialog = new AppUpdateDialog.AppUpdateDialogBuilder(AoiVitalityListActivity.this)
                        .setMessage(getString(R.string.message_no_check_text))
                        .setNegativeMessage(getString(R.string.face_degrade_negative_text))
                        .isHasTwoButton(false)
                        .isTextStyleBold(false)
                        .canCancelable(false)
                        .canCanceledOnTouchOutside(false)
                        .setNegativeListener((dialog, which) -> dialog.dismiss())
                        .create();
                exitDialog.show();
            }

            @Override
            public void clickToCheck() {
                AppUpdateDialog exitDialog = new AppUpdateDialog.AppUpdateDialogBuilder(AoiVitalityListActivity.this)
                        .setMessage(getString(R.string.message_check_text))
                        .setNegativeMessage(getString(R.string.face_degrade_negative_text))
                        .isHasTwoButton(false)
                        .isTextStyleBold(false)
                        .canCancelable(false)
                        .canCanceledOnTouchOutside(false)
                        .setNegativeListener((dialog, which) -> dialog.dismiss())
                        .create();
                exitDialog.show();
            }

            @Override
            public void clickToPost() {
                AppUpdateDialog exitDialog = new AppUpdateDialog.AppUpdateDialogBuilder(AoiVitalityListActivity.this)
                        .setMessage(getString(R.string.message_comment_score_to_text))
                        .setPositiveMessage(getString(R.string.button_to_comment_score_text))
                        .setNegativeMessage(getString(R.string.cancel))
                        .isHasTwoButton(true)
                        .isTextStyleBold(false)
                        .canCancelable(false)
                        .canCanceledOnTouchOutside(false)
                        .setPositiveListener((dialog, which) -> {
                            // Unlike the camera dialog, the positive button here finishes this
                            // activity instead of opening another page.
                            AnalyticsTracker.onUTPageClick("Page_LANLanRankingList", "myscore_click_comment_score");
                            dialog.dismiss();
                            finish();
                        })
                        .setNegativeListener((dialog, which) -> dialog.dismiss())
                        .create();
                exitDialog.show();
            }
        });
        refreshLayout = findViewById(R.id.auh_swiperefresh);
        // Starting translation: dp600 puts the list low with more of the header visible, dp250 is
        // the middle rest position.
        if (needSpread) {
            refreshLayout.setTranslationY(dp600);
        } else {
            refreshLayout.setTranslationY(dp250);
        }
        // Pull-to-refresh is off; only load-more triggers loader requests.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                loader.loadMoreAoiVitalityList();
            }
        });
        // The client moves the container itself: scroll deltas change its translationY, while
        // flings and scroll stops animate it to a rest position. The three movement callbacks do
        // nothing while the list is empty.
        refreshLayout.setNestedScrollClient(new NestedScrollRefreshLayout.NestedScrollClient() {
            @Override
            public boolean canChildViewScrollDown(View tag) {
                float curY = getRefreshLayoutTranslationY();
                return curY >= getTopBarOffset() && curY <= dp600;
            }

            @Override
            public void onNestedFling(float velocityY) {
                if (vitalityList.size() == 0) {
                    return;
                }
                float curY = getRefreshLayoutTranslationY();
                float curUserY = getUserVitalityTranslationY();
                float topBarOffset = getTopBarOffset();
                // Velocity is compared with the top-bar offset in pixels rather than with zero;
                // values below it take the downward branch.
                if (velocityY < topBarOffset) {
                    // 向下移动
                    float targetY = Math.min(dp600, curY - velocityY / 1000.0f * 300);
                    // The fling distance is velocity over 300 ms: from curY 900, a velocity of
                    // -2000 px/s gives 900 + 600 = 1500, capped at dp600 and then snapped by
                    // getTargetY; the score card gets the target matching that snapped position.
                    animateRefreshLayout(curY, getTargetY(targetY));
                    animateUserVitalityView(curUserY, getUserVitalityTargetY(getTargetY(targetY)));
                } else {
                    // 向上移动
                    float targetY = Math.max(topBarOffset, curY - velocityY / 1000.0f * 300);
                    // Upward the same distance is floored at the top-bar offset before snapping.
                    animateRefreshLayout(curY, getTargetY(targetY));
                    animateUserVitalityView(curUserY, getUserVitalityTargetY(getTargetY(targetY)));
                }
            }

            @Override
            public int onNestedScroll(int dx, int dy) {
                if (vitalityList.size() == 0) {
                    return 0;
                }
                // Downward finger movement (dy < 0) is always taken; upward movement only while
                // curY is at least the top-bar offset, so the container stops near the top.
                int curY = (int) getRefreshLayoutTranslationY();
                int topBarOffset = getTopBarOffset();
                if (dy < 0 || (dy >= 0 && curY >= topBarOffset)) {
                    int targetY = curY - dy;
                    // The translation is capped at dp600 but not floored, so the last upward step
                    // can pass the top-bar offset; onNestedScrollStopped snaps it back when
                    // scrolling ends.
                    refreshLayout.setTranslationY(Math.min(targetY, dp600));
                    // The score card moves with the container only while the new position is at or
                    // above dp250, so between dp250 and dp600 it stays put.
                    if (targetY <= dp250) {
                        int curUserY = (int) getUserVitalityTranslationY();
                        int targetUserY = curUserY - dy;
                        userVitalityView.setTranslationY(targetUserY);
                    }
                    updateTopBarForScroll(Math.min(targetY, dp600));
                    // The return is dy when the step went fully into translation, or the old curY
                    // when the new position reached zero or less. Example: curY 40 and dy 60 give
                    // targetY -20, so 40 is returned.
                    if (targetY <= 0) {
                        return curY;
                    }
                    return dy;
                }
                // Upward steps while the container is above the top-bar offset return 0, leaving
                // the whole delta unused by this client.
                return 0;
            }

            @Override
            public void onNestedScrollStopped(View target) {
                if (vitalityList.size() == 0) {
                    return;
                }
                float curY = getRefreshLayoutTranslationY();
                // Snaps to the nearest rest position; no animation runs if the container already
                // sits exactly there.
                float targetY = getTargetY(curY);
                float curUserY = getUserVitalityTranslationY();
                if (Float.compare(curY, targetY) != 0) {
                    animateRefreshLayout(curY, targetY);
                    animateUserVitalityView(curUserY, getUserVitalityTargetY(getTargetY(targetY)));
                }
            }

            @Override
            public boolean isOverDragging() {
                return false;
            }
        });
        recyclerView = findViewById(R.id.recycler_user_vitality);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new VitalityAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Opaque style: white background, black items, light status bar and a fully visible divider,
     * used once the list reaches the top.
     */
    protected void setTopBarNormal() {
        setTopBarBackgroundColor(Color.WHITE);
        setTopBarItemColor(Color.BLACK);
        setLightStatusBar(true);
        setLayoutFullScreen(true);
        setTopBarBottomDividerAlpha(1.0f);
    }

    /**
     * Flips the container between dp250 and dp600 when no container animation runs; the rebound
     * flag only picks which analytics event is logged on the expand path. Only the container
     * animates here, while the score card stays where it is.
     */
    private void toggleUserVitality(boolean rebound) {
        if (isRefreshAnimating) {
            return;
        }
        float curY = getRefreshLayoutTranslationY();
        if (Float.compare(curY, dp250) <= 0) {
            if (rebound) {
                AnalyticsTracker.onUTPageClick("Page_LANLanRankingList", "myscore");
            } else {
                AnalyticsTracker.onUTPageClick("Page_LANLanRankingList", "othersscore");
            }
            animateRefreshLayout(curY, dp600);
        } else {
            animateRefreshLayout(curY, dp250);
        }
    }

    /**
     * Picks the rest position for a translation. With a 168 px top bar and density 3, upMiddle is
     * 168 + 210 = 378 and middle is (1800 + 750) / 2 = 1275, so 300 snaps to the top-bar offset,
     * 800 to dp250, and 1400 to dp600.
     */
    private float getTargetY(float curY) {
        float downMiddle = dp600;
        int upMiddle = getTopBar().getHeight() + dp70;
        int toBarOffset = getTopBarOffset();
        float middle = (downMiddle + dp250) / 2;
        LogUtils.i("getTargetY", "curY: " + curY + ", upMiddle: " + upMiddle + ", downMiddle: " + middle);
        if (Float.compare(curY, upMiddle) < 0) {
            return toBarOffset;
        } else if (Float.compare(curY, middle) < 0) {
            return dp250;
        } else {
            return downMiddle;
        }
    }

    private float getRefreshLayoutTranslationY() {
        return refreshLayout.getTranslationY();
    }

    private float getUserVitalityTranslationY() {
        return userVitalityView.getTranslationY();
    }

    /**
     * Score-card position for a container position: at or above the top-bar offset it goes dp90
     * above that offset, e.g. 123 - 270 = -147 px at density 3; anywhere lower it rests at dp160.
     */
    private float getUserVitalityTargetY(float refreshY) {
        int topBarOffset = getTopBarOffset();
        if (Float.compare(refreshY, topBarOffset) <= 0) {
            // 顶部留出顶部bar的距离
            return topBarOffset - dp90;
        } else {
            return dp160;
        }
    }

    /**
     * Runs a 300 ms decelerating slide of the score card; a call made while one runs is dropped,
     * not queued, so the card can stop short of a newer target.
     */
    private void animateUserVitalityView(float curY, float targetY) {
        if (isUserVitalityAnimating) {
            return;
        }
        userVitalityAnimator = ValueAnimator.ofFloat(curY, targetY);
        userVitalityAnimator.setDuration(300);
        userVitalityAnimator.setInterpolator(new DecelerateInterpolator());
        userVitalityAnimator.addUpdateListener(valueAnimator -> {
            float animatedY = (float) valueAnimator.getAnimatedValue();
            userVitalityView.setTranslationY(animatedY);
        });
        userVitalityAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                isUserVitalityAnimating = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                isUserVitalityAnimating = false;
            }
        });
        isUserVitalityAnimating = true;
        userVitalityAnimator.start();
    }

    /**
     * Same 300 ms slide for the list container, also updating the top bar on every frame so the
     * fade follows the animation; overlapping calls are dropped while one runs.
     */
    private void animateRefreshLayout(float curY, float targetY) {
        if (isRefreshAnimating) {
            return;
        }
        refreshAnimator = ValueAnimator.ofFloat(curY, targetY);
        refreshAnimator.setDuration(300);
        refreshAnimator.setInterpolator(new DecelerateInterpolator());
        refreshAnimator.addUpdateListener(valueAnimator -> {
            float animatedY = (float) valueAnimator.getAnimatedValue();
            refreshLayout.setTranslationY(animatedY);
            updateTopBarForScroll(animatedY);
        });
        refreshAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                isRefreshAnimating = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                isRefreshAnimating = false;
            }
        });
        isRefreshAnimating = true;
        refreshAnimator.start();
    }

    /**
     * Only the top-bar menu text (id text) is handled; it opens the rule page.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text:
                RBActivityLauncherUtils.enterAoiPartnerRuleActivity(this);
                break;
        }
    }

    /**
     * Order matters: the extras come first because initView reads needSpread and the loader uses
     * aoiId; setContentView precedes initView so findViewById finds the views; initView precedes
     * loadData because the loader callbacks use refreshLayout, adapter and aoiNameView. The
     * divider hidden here is made visible again at alpha 0 by initTopBarMenu.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntentExtras();
        setContentView(R.layout.activity_user_vitality_list);
        setLayoutFullScreen(true);
        setTopBarBottomDividerVisible(false);
        initView();
        loadData();
    }

    /**
     * Top-bar height minus dp15, cached after the first positive result. Before layout the height
     * is 0, giving -dp15, which is not kept, so the next call measures again.
     */
    private int getTopBarOffset() {
        if (topBarOffset <= 0) {
            topBarOffset = getTopBar().getHeight() - dp15;
        }
        return topBarOffset;
    }
}
