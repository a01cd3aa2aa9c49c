/*
 * Renders the home feed's title bar (avatar with a follow-count badge, a location title, an AOI
 * statistics line and a weather or activity-score chip) and collapses it as the feed scrolls.
 * Inflation runs onFinishInflate, which binds the child views, attaches the click listeners built
 * in the constructor and enters the locating state, where a repeating animator appends zero to
 * four dots to the title. Callers move the state through onLocalRefreshStateChanged, push data
 * through setAoiSummaryBean and related setters, and pass scroll offsets to
 * changeTitleStateWhenScroll. The shared refreshState field decides both what the text shows and
 * what each click does.
 */
package com.alibaba.android.luffy.biz.home.feed.view;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.RBApplication;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.map.AMapManager;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.friends.FriendsActivity;
import com.alibaba.android.luffy.biz.home.MainActivity;
import com.alibaba.android.luffy.RainbowDataRouter;
import com.alibaba.android.luffy.tools.OssImageUrlBuilder;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.tools.ActivityStack;
import com.alibaba.android.rainbow_data_remote.model.bean.AoiFeedHeadBean;
import com.alibaba.android.rainbow_data_remote.model.community.aoi.AoiConfigBean;
import com.alibaba.android.rainbow_infrastructure.rbplayer.utils.RBUrlUtils;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;
import com.alibaba.android.rainbow_infrastructure.tools.PreferenceUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.rainbow.commonui.DisplayUtils;
import com.alibaba.rainbow.commonui.dialog.MessageDialog;
import com.alibaba.rainbow.commonui.dialog.TipsDialog;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 首页头像title布局
 */
public class FeedTitleLayout extends FrameLayout {

    private final String TAG = FeedTitleLayout.class.getSimpleName();

    /**
     * Values of refreshState; the field starts at 0, so a fresh view is in the locating state
     * before any caller sets one.
     */
    public final static int STATE_LOCATING = 0;
    public final static int STATE_SUCCESS = 1;
    public final static int STATE_FAILED = 2;
    /**
     * title头像
     */
    private SimpleDraweeView avatar;
    private FrameLayout avatarZone;
    /**
     * 关注人数红点
     */
    private TextView followRedPoint;
    private TextView titleText;
    private ViewGroup titleGroup;
    /**
     * 底下一行的文字
     */
    private TextView aoiInfoText;
    private TextView weatherText;
    private SimpleDraweeView weatherIcon;
    private ImageView aoiInfoArrow;
    private ImageView bgImage;
    private String avatarUrl;
    private int refreshState;
    private TipStateListener tipStateListener;
    private View line;
    /**
     * AOI信息区域
     */
    private View aoiInfoZone;

    private ValueAnimator loadingAnimator;
    /**
     * 最大滑动移动距离（px）
     */
    private int maxScrollDistance;
    private int titleTextOriginSize;
    /**
     * 最大平移距离（px）
     */
    private int maxTranslationY;
    private int maxPaddingTop;
    private int minPaddingTop;
    /**
     * Last offset applied by changeTitleStateWhenScroll, kept so that repeated identical offsets
     * skip all the view updates.
     */
    private float lastScrollOffset;

    private OnClickListener avatarClickListener;
    private OnClickListener aoiClickListener;
    private OnClickListener mapClickListener;
    private OnClickListener totalScoreClickListener;
    private OnClickListener refreshListener;

    private String locatingText;

    private View parentView;
    private View textContainer;
    /**
     * Captured once in the first global layout pass in bindViews; until then both this and
     * aoiInfoZoneY stay 0, so applyAoiInfoProgress uses zero baselines.
     */
    private int textContainerHeight;
    private float aoiInfoZoneY;

    private final static int MAX_AOI_NAME_LENGTH = 8;
    private boolean fromLogin = false;
    /**
     * 是否显示AOI信息
     */
    private boolean showAoiInfo = true;
    private AoiFeedHeadBean aoiSummary;
    private boolean showTemperature = false;
    private AoiConfigBean lightableConfig;

    public interface TipStateListener {
        void onTipStateChanged(boolean show);
    }

    public FeedTitleLayout(Context context) {
        this(context, null);
    }

    public FeedTitleLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeedTitleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadDimens(context);

        locatingText = RBApplication.getInstance().getString(R.string.locating);

        // The AOI text and title click handler. On success, a title tap or an AOI with posts opens
        // the AOI feed, but only if AMapManager holds a valid AOI id. An AOI with no posts opens
        // the guidance video page. On failure the tap is forwarded to the caller's refresh
        // listener. While locating, the tap does nothing.
        aoiClickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                int viewId = view.getId();
                if (refreshState == STATE_SUCCESS) {
                    if (viewId == R.id.tmf_title_text && AMapManager.isValidAoiID(AMapManager.getInstance().getAoiID())) {
                        RBActivityLauncherUtils.enterAoiFeed(ActivityStack.getInstance().getTopActivity(), AMapManager.getInstance().getAoiID(), AMapManager.getInstance().getAoiName(), AMapManager.getInstance().getAoiCity(), false);
                    } else if (aoiSummary != null && aoiSummary.getPostCount() > 0) {
                        if (AMapManager.isValidAoiID(AMapManager.getInstance().getAoiID())) {
                            RBActivityLauncherUtils.enterAoiFeed(ActivityStack.getInstance().getTopActivity(), AMapManager.getInstance().getAoiID(), AMapManager.getInstance().getAoiName(), AMapManager.getInstance().getAoiCity(), false);
                        }
                    } else {
                        Activity activity = ActivityStack.getInstance().getTopActivity();
                        String json = RBUrlUtils.getHelpVideoJson();
                        HashMap<String, ArrayList<RBUrlUtils.VideoContent>> map = JSON.parseObject(json, new TypeReference<HashMap<String, ArrayList<RBUrlUtils.VideoContent>>>() {
                        });
                        // A null parse result or a missing key yields an empty list, which is then
                        // cleared and given the single camera-guidance entry, so the page always
                        // gets exactly one video.
                        ArrayList<RBUrlUtils.VideoContent> videoList = map == null ? null : map.get("guidance_videos_unschool");
                        if (videoList == null) {
                            videoList = new ArrayList<>();
                        }
                        RBUrlUtils.VideoContent videoContent = new RBUrlUtils.VideoContent();
                        videoContent.coverResourceId = R.drawable.camera_guidance;
                        videoContent.description = view.getContext().getResources().getString(R.string.goto_camera);
                        videoList.clear();
                        videoList.add(videoContent);
                        ARouter.getInstance()
                                .build("/rainbow/home/guidance/video")
                                .withString("title", view.getContext().getResources().getString(R.string.lanlan_guidance))
                                .withSerializable("video_list", videoList)
                                .navigation(activity);
                        AnalyticsTracker.onEvent(view.getContext(), "homepage_mystery", null);
                        AnalyticsTracker.onUTPageClick("Page_LANHome", "homepage_fencehint");
                    }
                } else if (refreshState == STATE_FAILED && refreshListener != null) {
                    refreshListener.onClick(view);
                }
            }
        };

        // The map handler retries on failure and opens the map explore page on success. It is
        // created here, but none of the shown code attaches it to a view.
        mapClickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (refreshState == STATE_FAILED) {
                    if (refreshListener != null) {
                        refreshListener.onClick(view);
                    }
                } else if (refreshState == STATE_SUCCESS) {
                    ARouter.getInstance().build("/rainbow/map/explore").navigation(ActivityStack.getInstance().getTopActivity());
                }
            }
        };

        // Opens the AOI feed only in activity-score mode; in temperature mode the chip does
        // nothing on tap.
        totalScoreClickListener = view -> {
            if (!showTemperature) {
                AnalyticsTracker.onUTPageClick("Page_LANHome", "totalscore_click");
                if (AMapManager.isValidAoiID(AMapManager.getInstance().getAoiID())) {
                    RBActivityLauncherUtils.enterAoiFeed(ActivityStack.getInstance().getTopActivity(), AMapManager.getInstance().getAoiID(), AMapManager.getInstance().getAoiName(), AMapManager.getInstance().getAoiCity(), false);
                }
            }
        };
    }

    /**
     * 滚动的时候，依据滚动距离变更title状态
     *
     * @param distance 滚动距离
     */
    public void changeTitleStateWhenScroll(float distance) {
        // Because lastScrollOffset starts at 0, a first call with 0 (such as
        // ensureOriginScrollState) returns here without touching the views.
        if (lastScrollOffset == distance) {
            return;
        }
        lastScrollOffset = distance;
        // The expected offset runs from -maxScrollDistance (fully collapsed) to 0 (fully
        // expanded). Example with maxScrollDistance 200 and distance -50: currentDistance is 150
        // and scale is 0.75, so the bar moves up by maxTranslationY × 0.25, which is 5 dp. The
        // move is capped at the padding difference computed below.
        float currentDistance = maxScrollDistance + distance;
        if (currentDistance < 0) {
            currentDistance = 0;
        }
        float scale = currentDistance / maxScrollDistance;
        float maxPadding = maxPaddingTop - minPaddingTop;
        float translationY = maxTranslationY * (1 - scale);
        // Caps the upward shift so the bar never rises by more than the gap between the maximum
        // and minimum top padding.
        if (translationY > maxPadding) {
            translationY = maxPadding;
        }
        float target = -translationY;
        setTranslationY(target);
        // A positive offset gives a scale above 1; clamping keeps the alphas and sub-view progress
        // within 0..1, while the translation above is left unclamped.
        float alphaScale = scale;
        if (alphaScale < 0.0F) {
            alphaScale = 0.0F;
        } else if (alphaScale > 1.0F) {
            alphaScale = 1.0F;
        }
        bgImage.setAlpha(alphaScale);
        applyTitleGroupTransform(alphaScale);
        applyAoiInfoProgress(alphaScale);
        applyAvatarZoneScale(alphaScale);
        // The divider line fades in as the background fades out, so exactly one of them is fully
        // visible at each end of the range.
        line.setAlpha(1.0F - alphaScale);
    }

    private void applyTitleGroupTransform(float p) {
        // Shrinks the title from 100% at p=1 to 90% at p=0. The top-left pivot keeps the text
        // anchored to its left edge instead of its centre.
        float scale = 1.0F - 0.1F * (1.0F - p);
        titleGroup.setPivotX(0f);
        titleGroup.setPivotY(0f);
        titleGroup.setScaleX(scale);
        titleGroup.setScaleY(scale);
        if (showAoiInfo) {
            // When collapsed, the title moves down by the height of the AOI line, taking over the
            // space of that fading line.
            titleGroup.setTranslationY((1 - p) * aoiInfoText.getHeight());
        } else {
            titleGroup.setTranslationY(0f);
        }
    }

    private void applyAoiInfoProgress(float p) {
        if (!showAoiInfo) {
            return;
        }
        // At p=0 the AOI zone rises by half the difference between the container height and its
        // own height, which centres it in the container. Example: container 80 px and zone 30 px
        // give a 25 px rise at p=0, 12.5 px at p=0.5 and none at p=1.
        float offsetY = ((float) this.textContainerHeight - aoiInfoZone.getHeight()) / 2 * (1.0f - p);
        aoiInfoZone.setY(this.aoiInfoZoneY - offsetY);
        aoiInfoZone.setAlpha(p);
        // Below 5% progress the text becomes GONE rather than only transparent, so it stops taking
        // taps; isAoiInfoShow then reports false.
        if (p <= 0.05f) {
            aoiInfoText.setVisibility(GONE);
        } else {
            aoiInfoText.setVisibility(VISIBLE);
        }
    }

    private void applyAvatarZoneScale(float p) {
        // The avatar and badge shrink to 80% when fully collapsed and return to 100% when
        // expanded.
        float scale = 1.0F - 0.2F * (1.0F - p);
        avatarZone.setScaleX(scale);
        avatarZone.setScaleY(scale);
        followRedPoint.setScaleX(scale);
        followRedPoint.setScaleY(scale);
    }

    /**
     * 还原到最初的状态
     */
    public void ensureOriginScrollState() {
        changeTitleStateWhenScroll(0);
    }

    /**
     * 还原到最终状态
     */
    public void ensureFinalScrollState() {
        // Passing -maxScrollDistance gives currentDistance 0 and progress 0, which is the fully
        // collapsed layout.
        changeTitleStateWhenScroll(-maxScrollDistance);
    }

    public void setFromLogin(boolean isFromLogin) {
        fromLogin = isFromLogin;
    }

    /**
     * 初始化相关dimens
     */
    private void loadDimens(Context context) {
        maxScrollDistance = context.getResources().getDimensionPixelSize(R.dimen.main_feed_max_scroll_distance);
        titleTextOriginSize = context.getResources().getDimensionPixelSize(R.dimen.main_feed_title_text_origin_size);
        // A fixed 20 dp, unlike the other values, which come from dimension resources.
        maxTranslationY = DisplayUtils.dp2px(20f);
        maxPaddingTop = context.getResources().getDimensionPixelSize(R.dimen.home_title_max_padding_top);
        minPaddingTop = context.getResources().getDimensionPixelSize(R.dimen.home_title_min_padding_top);
    }

    /**
     * 绑定视图
     */
    private void bindViews() {
        line = findViewById(R.id.tmf_line);
        avatar = findViewById(R.id.tmf_avatar);
        followRedPoint = findViewById(R.id.tmf_follow_red_point);
        titleText = findViewById(R.id.tmf_title_text);
        titleGroup = findViewById(R.id.tmf_title_group);

        avatar.setOnClickListener(avatarClickListener);

        parentView = findViewById(R.id.tmf_parent);
        avatarZone = findViewById(R.id.tmf_avatar_zone);
        aoiInfoText = findViewById(R.id.tmf_aoi_info);
        textContainer = findViewById(R.id.tmf_text_container);
        aoiInfoArrow = findViewById(R.id.tmf_aoiinfo_arrow);
        aoiInfoZone = findViewById(R.id.tmf_aoi_info_zone);
        weatherText = findViewById(R.id.tmf_aoi_weather_text);
        // The asset font is loaded every time the views are bound.
        Typeface beeTypeFace = Typeface.createFromAsset(weatherText.getContext().getAssets(), "dinpro_medium_13936.ttf");
        weatherText.setTypeface(beeTypeFace);
        weatherIcon = findViewById(R.id.tmf_aoi_weather_icon);
        bgImage = findViewById(R.id.tmf_bg);
        // A one-shot listener that removes itself after the first layout, so the baselines used by
        // applyAoiInfoProgress are taken from the expanded layout.
        parentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                textContainerHeight = textContainer.getHeight();
                aoiInfoZoneY = aoiInfoZone.getY();
                parentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        ViewGroup.MarginLayoutParams lp = (MarginLayoutParams) parentView.getLayoutParams();
        // Adds to the margin set in XML, pushing the bar below the status bar plus 10 dp. Running
        // this again would keep adding the offset.
        lp.topMargin += MultiTabTitleLayout.statusBarOffset + DisplayUtils.dp2px(10f);
        parentView.setLayoutParams(lp);
        aoiInfoText.setOnClickListener(aoiClickListener);
        titleText.setOnClickListener(aoiClickListener);
        weatherText.setOnClickListener(totalScoreClickListener);
        weatherIcon.setOnClickListener(totalScoreClickListener);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binding comes first because onLocalRefreshStateChanged writes to titleText and
        // aoiInfoText without null checks.
        bindViews();
        onLocalRefreshStateChanged(STATE_LOCATING);
        // The flag is cleared right away, whatever the server later answers, so the guide check
        // runs at most once per stored preference.
        if (PreferenceUtils.getInstance().getBoolean("key_show_feed_special_friend_guide", true)) {
            showSpecialFriendGuide();
            PreferenceUtils.getInstance().putBoolean("key_show_feed_special_friend_guide", false);
        }
    }

    private void setAoiInfo(Resources res) {
        // A null summary counts as zero posts, so it gets the no-post prompt instead of the
        // statistics text.
        long postCount = aoiSummary == null ? 0 : aoiSummary.getPostCount();
        if (refreshState == STATE_SUCCESS) {
            if (postCount > 0L) {
                // Fills the format with the sender count first and the post count second.
                String format = res.getString(R.string.feed_head_aoi_info, aoiSummary.getSenderCount(), aoiSummary.getPostCount());
                aoiInfoText.setText(format);
                aoiInfoArrow.setVisibility(VISIBLE);
            } else {
                String part1 = res.getString(R.string.feed_head_aoi_info_no_post1);
                String part2 = res.getString(R.string.feed_head_aoi_info_no_post2);
                String text = part1 + part2;
                SpannableStringBuilder spannableString = new SpannableStringBuilder(text);
                // The first part is drawn grey and the second part green, the same colours this
                // class uses for normal and retry text.
                spannableString.setSpan(new ForegroundColorSpan(0xFFAAACB3), 0, part1.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(0xFF2BD57B), part1.length(), text.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
                aoiInfoText.setText(spannableString);
                aoiInfoArrow.setVisibility(GONE);
            }
        } else if (refreshState == STATE_LOCATING) {
            // Only restarts the dots; startLoadingAnimation does nothing if an animator is already
            // running.
            startLoadingAnimation();
        }
    }

    private void refreshLocationText() {
        // Returns quietly when called before inflation, since the views are not yet bound.
        if (aoiInfoText == null) {
            return;
        }
        Resources res = RBApplication.getInstance().getResources();
        // Reapplies the current state before redrawing the AOI line, so the title and colours
        // match refreshState before setLocationText writes the text.
        onLocalRefreshStateChanged(refreshState);
        setLocationText(res);
    }

    public void onLocalRefreshStateChanged(int state) {
        refreshState = state;
        if (state == STATE_FAILED) {
            // FAILED stops the animator, so no further dot ticks reach the failure text.
            stopLoadingAnimation();
            titleText.setText(R.string.feed_location_failed);
            aoiInfoText.setText(R.string.feed_location_failed_retry);
            aoiInfoText.setTextColor(0xFF2BD57B);
            aoiInfoArrow.setVisibility(GONE);
        } else if (state == STATE_LOCATING) {
            titleText.setText(locatingText);
            startLoadingAnimation();
        } else if (state == STATE_SUCCESS) {
            dismissGuide();
            String aoiName = AMapManager.getInstance().getAoiName();
            // The title shows the name from AMapManager, not a value from the summary bean.
            titleText.setText(aoiName);
            aoiInfoText.setTextColor(0xFFAAACB3);
            stopLoadingAnimation();
        }
    }

    private void dismissGuide() {
        // ignore
    }

    /**
     * 显示围栏提示对话框
     */
    private void showFenceTips() {
        String aoiName = AMapManager.getInstance().getAoiName();
        // Names longer than 8 characters are cut to 8 and followed by "...". A 10-character name
        // therefore keeps its first 8 characters plus the ellipsis.
        if (aoiName.length() > MAX_AOI_NAME_LENGTH) {
            aoiName = aoiName.substring(0, MAX_AOI_NAME_LENGTH) + "...";
        }
        MessageDialog messageDialog = new TipsDialog.Builder(getContext())
                .setMessage(R.string.fence_tips)
                .setTitle(getContext().getString(R.string.fence_tips_title, aoiName))
                .setPositiveButton(R.string.fence_tips_confirm, view -> {
                    if (tipStateListener != null) {
                        tipStateListener.onTipStateChanged(false);
                    }
                })
                .build();
        messageDialog.setCancelable(false);
        messageDialog.show();
        // The listener hears true once the dialog is shown and false from the confirm button.
        if (tipStateListener != null) {
            tipStateListener.onTipStateChanged(true);
        }
    }

    private void showSpecialFriendGuide() {
        RainbowDataRouter.checkCareHint(new RainbowDataRouter.LoadCallback<Boolean>() {
            @Override
            public void onApiLoaded(String code, Boolean hasCare) {
                // The guide appears only for a "200" response with a true flag. It is skipped when
                // the context is not an Activity, or when MainActivity is on item 1.
                if ("200".equals(code) && hasCare != null && hasCare) {
                    Context c = getContext();
                    if (!(c instanceof Activity)) {
                        return;
                    }
                    if (c instanceof MainActivity && ((MainActivity) c).getCurrentItem() == 1) {
                        return;
                    }
                    FriendsActivity.showSpecialFriendsGuideDialog((Activity) getContext(), () -> {
                        ARouter.getInstance()
                                .build("/rainbow/friends/list")
                                .withString("extra_launch_activity_path", "/rainbow/friends/list")
                                .navigation(getContext());
                    });
                    dismissGuide();
                }
            }

            // Cached results are ignored; only the network answer can show the guide.
            @Override
            public void onCacheLoaded(Boolean data) {

            }
        });
    }

    private void startLoadingAnimation() {
        // Only one animator exists at a time; onLocalRefreshStateChanged and setAoiInfo can both
        // call this, and repeat calls do nothing.
        if (loadingAnimator != null) {
            return;
        }
        // Runs 0 to 4 linearly over one second and restarts without end. Each update passes the
        // current integer to resetLocationProgress, so the title cycles through 0 to 4 dots.
        ValueAnimator animator = ValueAnimator.ofInt(0, 4);
        animator.addUpdateListener(valueAnimator -> {
            int animatedValue = (int) valueAnimator.getAnimatedValue();
            resetLocationProgress(animatedValue);
        });
        animator.setDuration(1000L);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        loadingAnimator = animator;
        animator.start();
    }

    private void stopLoadingAnimation() {
        if (loadingAnimator == null) {
            return;
        }
        // Listeners are removed before end(), so the jump to the final value does not write four
        // dots to the title.
        loadingAnimator.removeAllUpdateListeners();
        loadingAnimator.end();
        loadingAnimator = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Pairs with onDetachedFromWindow: a view that is re-attached while still locating
        // restarts its dots. The null check skips attaches that happen before binding.
        if (refreshState == STATE_LOCATING && titleText != null) {
            startLoadingAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the infinite animator on detach so it does not keep running and updating a view
        // that is off screen.
        stopLoadingAnimation();
        super.onDetachedFromWindow();
    }

    /**
     * 设置头像url
     *
     * @param avatarUrl 头像url
     */
    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
        // Before inflation only the field is updated; the image and background are set here only
        // when the view exists.
        if (avatar != null) {
            avatar.setImageURI(OssImageUrlBuilder.getSmallCircleAvatarUrl(this.avatarUrl));
            // An empty or null URL shows the placeholder contact drawable as the background; a
            // real URL clears it.
            if (TextUtils.isEmpty(this.avatarUrl)) {
                avatar.setBackground(avatar.getContext().getResources().getDrawable(R.drawable.ico_contact_avatar));
            } else {
                avatar.setBackground(null);
            }
        }
    }

    /**
     * 设置title监听
     */
    public void setListeners(OnClickListener avatarClickListener) {
        // Stored so that bindViews can attach it if this is called before inflation.
        this.avatarClickListener = avatarClickListener;
        if (avatar != null) {
            avatar.setOnClickListener(this.avatarClickListener);
        }
    }

    public void setRefreshListener(OnClickListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void setTipStateListener(TipStateListener tipStateListener) {
        this.tipStateListener = tipStateListener;
    }

    /**
     * Needs bound views, since it writes to them without null checks. With AOI info turned off,
     * the zone, text and arrow are all hidden and the summary data is not drawn.
     */
    public void setLocationText(Resources res) {
        if (showAoiInfo) {
            aoiInfoText.setVisibility(VISIBLE);
            aoiInfoZone.setVisibility(VISIBLE);
            setWeather(res);
            setAoiInfo(res);
        } else {
            aoiInfoText.setVisibility(GONE);
            aoiInfoArrow.setVisibility(GONE);
            aoiInfoZone.setVisibility(GONE);
        }
    }

    public void resetLocationProgress(int dotNumber) {
        // Dot ticks are ignored outside the locating state. Example: 3 in the locating state sets
        // the title to the locating text followed by "...".
        if (STATE_LOCATING == refreshState) {
            StringBuilder builder = new StringBuilder(locatingText);
            for (int i = 0; i < dotNumber; i++) {
                builder.append(".");
            }
            titleText.setText(builder.toString());
        }
    }

    public void setShowAoiInfoEnable(boolean enable) {
        // Redraws at once so the new visibility takes effect without waiting for new data.
        showAoiInfo = enable;
        refreshLocation();
    }

    public void refreshLocation() {
        refreshLocationText();
    }

    public void setAoiSummaryBean(AoiFeedHeadBean aoiSummaryBean) {
        // Null is accepted: setWeather then returns early, and setAoiInfo treats the AOI as having
        // no posts.
        aoiSummary = aoiSummaryBean;
        refreshLocationText();
    }

    /**
     * 获取热度值视图在屏幕上的X坐标
     */
    public int getHeatingPowerViewLocX() {
        // Before binding, falls back to this layout's own X position.
        if (weatherText == null) {
            return (int) getX();
        }
        int[] location = new int[2];
        weatherText.getLocationOnScreen(location);
        return location[0];
    }

    /**
     * 获取热度值视图在屏幕上的Y坐标
     */
    public int getHeatingPowerViewLocY() {
        if (weatherText == null) {
            // Before binding, falls back to this layout's bottom edge.
            return (int) (getY() + getMeasuredHeight());
        }
        int[] location = new int[2];
        weatherText.getLocationOnScreen(location);
        return location[1];
    }

    public boolean isAoiInfoShow() {
        return aoiInfoText != null && aoiInfoText.getVisibility() == VISIBLE;
    }

    /**
     * 增加热度值并刷新显示
     */
    public void addHeatingPowerScore(int activityScore) {
        if (aoiSummary != null) {
            // With no summary the score is dropped, but the view is still redrawn.
            aoiSummary.setActiveScore(aoiSummary.getActiveScore() + activityScore);
        }
        refreshLocationText();
    }

    @SuppressLint("SetTextI18n")
    private void setWeather(Resources res) {
        if (aoiSummary == null) {
            return;
        }
        // In temperature mode the chip shows the temperature and icon, or is hidden when the
        // temperature is empty. In score mode it shows the heat icon and the active score, and
        // does not change the chip's visibility.
        if (showTemperature) {
            String temp = aoiSummary.getTemperature();
            if (TextUtils.isEmpty(temp)) {
                weatherText.setVisibility(GONE);
                weatherIcon.setVisibility(GONE);
            } else {
                String weatherString = res.getString(R.string.feed_title_weather, temp);
                weatherText.setVisibility(VISIBLE);
                weatherIcon.setVisibility(VISIBLE);
                weatherText.setText(weatherString);
                weatherIcon.setImageURI(aoiSummary.getIconUrl());
            }
        } else {
            weatherIcon.setImageResource(R.drawable.icon_feed_heating_power_ic);
            weatherText.setText(Integer.toString(aoiSummary.getActiveScore()));
        }

    }

    /**
     * 更新关注人数
     */
    public void updateFollowCount(int count) {
        if (followRedPoint == null) {
            return;
        }
        // Counts above 99 show as "99"; for example, 150 displays "99". Zero or negative counts
        // hide the badge.
        if (count > 0) {
            followRedPoint.setVisibility(VISIBLE);
            count = count > 99 ? 99 : count;
            followRedPoint.setText(Integer.toString(count));
        } else {
            followRedPoint.setVisibility(GONE);
        }
    }

    public AoiFeedHeadBean getAoiSummaryBean() {
        return aoiSummary;
    }

    public void setLightableConfigBean(AoiConfigBean bean) {
        this.lightableConfig = bean;
    }
}
