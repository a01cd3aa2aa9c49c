/*
 * Header view for the home feed that shows the user's name, the current location text with an
 * animated dots indicator, a post summary for the current AOI, the weather, and one slot that
 * holds either a horizontal list of nearby users or a recommended spot view. After inflation,
 * onFinishInflate binds the children and listeners, and callers then push data through
 * setAoiSummaryBean, setAoiMeetList, setRecommendSpotList and onLocalRefreshStateChanged. The
 * single locationState field is read by the click listeners, the text builders and the animator
 * callback, so the same tap either retries location through refreshListener or navigates,
 * depending on the state.
 */
package com.alibaba.android.luffy.biz.home.feed.view;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.RBApplication;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.map.AMapManager;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.effectcamera.utils.CameraUtils;
import com.alibaba.android.luffy.biz.feedadapter.FenceUserAdapter;
import com.alibaba.android.luffy.biz.home.feed.AoiTabChangeListener;
import com.alibaba.android.luffy.biz.home.feed.event.FriendCareState;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.tools.ActivityStack;
import com.alibaba.android.rainbow_data_remote.model.bean.AoiIndexBean;
import com.alibaba.android.rainbow_data_remote.model.bean.AoiSummaryBean;
import com.alibaba.android.rainbow_data_remote.model.bean.RecommSpotSummeryBean;
import com.alibaba.android.rainbow_data_remote.model.community.aoi.AoiConfigBean;
import com.alibaba.android.rainbow_data_remote.model.community.aoimeet.AoiMeetHomeUserBean;
import com.alibaba.android.rainbow_infrastructure.rbplayer.utils.RBUrlUtils;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FeedHeadInfoView extends LinearLayout {

    /**
     * Values stored in locationState; STATE_REFRESH changes no text, but like STATE_FAILED it
     * makes taps on the location or AOI text call refreshListener.
     */
    public static final int STATE_LOCATING = 0;
    public static final int STATE_REFRESH = 1;
    public static final int STATE_LOCATED = 2;
    public static final int STATE_FAILED = 3;

    private final String logTag = "FeedHeadInfoView";

    private TextView nameView;
    private TextView locationView;
    private TextView aoiInfoView;
    private SimpleDraweeView locationIcon;
    private SimpleDraweeView weatherIcon;
    private TextView weatherView;
    private ImageView arrowView;

    private RecyclerView fenceRecyclerView;
    private TextView fenceMoreView;
    private LinearLayoutManager layoutManager;

    private FenceUserAdapter fenceAdapter;

    private View fenceContainer;
    private MarkPlaceInfoView markPlaceView;
    /**
     * Last list given to setAoiMeetList; it is cleared and refilled rather than replaced, so the
     * adapter receives the same list instance on every call and onCareOperationEvent edits the
     * same objects the adapter shows.
     */
    private List<AoiMeetHomeUserBean> meetUsers = new ArrayList<>();
    private AoiConfigBean configBean;
    private AoiSummaryBean aoiSummary;
    private AoiTabChangeListener feedCallback;
    private int pendingState = 0;
    private View.OnClickListener refreshListener;
    private String locatingText;
    /**
     * Defaults to 0, which equals STATE_LOCATING, until onLocalRefreshStateChanged is first
     * called.
     */
    private int locationState;
    /**
     * Non-null only while the dots animation exists; startLocationAnimation uses it as a guard
     * against a second animator, and stopLocationAnimation sets it back to null.
     */
    private ValueAnimator progressAnimator;
    private List<AoiIndexBean> aoiIndexList;

    public FeedHeadInfoView(Context context) {
        this(context, null);
    }

    public FeedHeadInfoView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeedHeadInfoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shared by the location text and icon: in failed or refresh state it delegates to
     * refreshListener if one is set, once located it opens the map explore route on the top
     * activity, and while locating a tap does nothing.
     */
    private View.OnClickListener locationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (locationState == STATE_FAILED || locationState == STATE_REFRESH) {
                // 重新刷新定位状态
                if (refreshListener != null) {
                    refreshListener.onClick(v);
                }
            } else if (locationState == STATE_LOCATED) {
                ARouter.getInstance().build("/rainbow/map/explore").navigation(ActivityStack.getInstance().getTopActivity());
            }
        }
    };

    /**
     * Does nothing when no animator exists. Update listeners are removed before end(), because
     * end() jumps to the final value and would otherwise call resetLocationProgress once more.
     */
    private void stopLocationAnimation() {
        if (progressAnimator == null) {
            return;
        }

        progressAnimator.removeAllUpdateListeners();
        progressAnimator.end();
        progressAnimator = null;
    }

    /**
     * When located and the summary reports posts, opens the AOI feed using the id, name and city
     * held by AMapManager; when located with no summary or zero posts, opens the guidance video
     * page; in failed or refresh state it retries like the location listener.
     */
    private View.OnClickListener aoiClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (locationState == STATE_LOCATED) {
                if (aoiSummary != null && aoiSummary.getPostCount() > 0) {
                    RBActivityLauncherUtils.enterAoiFeed(
                            ActivityStack.getInstance().getTopActivity(),
                            AMapManager.getInstance().getAoiID(),
                            AMapManager.getInstance().getAoiName(),
                            AMapManager.getInstance().getAoiCity(),
                            false
                    );
                } else {
                    Activity activity = ActivityStack.getInstance().getTopActivity();
                    // The help video JSON is parsed into a map of named video lists; a null result
                    // or a missing "guidance_videos_unschool" key falls back to an empty list, so
                    // the camera entry below is still added.
                    HashMap<String, ArrayList<RBUrlUtils.VideoContent>> vs = JSON.parseObject(
                            RBUrlUtils.getHelpVideoJson(),
                            new TypeReference<HashMap<String, ArrayList<RBUrlUtils.VideoContent>>>() {
                            }
                    );
                    ArrayList<RBUrlUtils.VideoContent> videos = vs == null ? null : vs.get("guidance_videos_unschool");
                    if (videos == null) {
                        videos = new ArrayList<>();
                    }

                    // This entry is built from local drawable and string resources rather than the
                    // JSON and is appended last, so the guidance list always ends with a camera
                    // shortcut.
                    RBUrlUtils.VideoContent videoContent = new RBUrlUtils.VideoContent();
                    videoContent.coverResourceId = R.drawable.camera_guidance;
                    Resources res = v.getContext().getResources();
                    videoContent.description = res.getString(R.string.goto_camera);
                    videoContent.rightDrawableId = R.drawable.face_scan_fire;
                    videos.add(videoContent);

                    ARouter.getInstance()
                            .build("/rainbow/home/guidance/video")
                            .withString("title", v.getContext().getResources().getString(R.string.lanlan_guidance))
                            .withSerializable("video_list", videos)
                            .navigation(activity);
                    AnalyticsTracker.onEvent(v.getContext(), "homepage_mystery", null);
                    AnalyticsTracker.onUTPageClick("Page_LANHome", "homepage_fencehint");
                }
            } else if (locationState == STATE_FAILED || locationState == STATE_REFRESH) {
                // 重新刷新定位状态
                if (refreshListener != null) {
                    refreshListener.onClick(v);
                }
            }
        }
    };


    /**
     * Must run after inflation, since every view is found by id among this layout's children.
     */
    private void bindViews() {
        aoiInfoView = findViewById(R.id.ifhi_aoiinfo);
        arrowView = findViewById(R.id.ifhi_aoiinfo_arrow);
        locationView = findViewById(R.id.ifhi_location);
        weatherView = findViewById(R.id.ifhi_weather);
        nameView = findViewById(R.id.ifhi_name);
        locationIcon = findViewById(R.id.iff_location);
        locationIcon.setBackgroundColor(0xf2f4f5);
        weatherIcon = findViewById(R.id.ifhi_weather_icon);

        locationView.setOnClickListener(locationClickListener);
        aoiInfoView.setOnClickListener(aoiClickListener);
        locationIcon.setOnClickListener(locationClickListener);

        Typeface typeface = Typeface.createFromAsset(weatherView.getContext().getAssets(), "dinpro_medium_13936.ttf");
        weatherView.setTypeface(typeface);
    }

    /**
     * The id check means only the "more" view opens the fence meet page, and that page is opened
     * with its welcome screen turned off.
     */
    private View.OnClickListener fenceMoreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.iff_fence_more) {
                ARouter.getInstance()
                        .build("/rainbow/home/fence/meet")
                        .withBoolean("show_welcome", false)
                        .navigation(ActivityStack.getInstance().getTopActivity());
            }
        }
    };

    /**
     * Builds the horizontal user list; taps on scan items in the adapter go to handleScanClick.
     * fenceContainer and markPlaceView are the two views that take turns in the same slot.
     */
    private void initFenceList() {
        fenceRecyclerView = findViewById(R.id.iff_fence_rv);
        layoutManager = new LinearLayoutManager(RBApplication.getInstance());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        fenceRecyclerView.setLayoutManager(layoutManager);
        fenceAdapter = new FenceUserAdapter();
        fenceAdapter.setOnScanItemClickListener(view -> handleScanClick());

        fenceRecyclerView.setAdapter(fenceAdapter);

        fenceMoreView = findViewById(R.id.iff_fence_more);
        fenceMoreView.setOnClickListener(fenceMoreClickListener);

        fenceContainer = findViewById(R.id.vfh_fence);
        markPlaceView = findViewById(R.id.vfh_mark_place);
    }

    /**
     * Same parsing as the AOI click path but reads the "scan_face_videos" list; returns null when
     * parsing yields null or the key is missing.
     */
    private ArrayList<RBUrlUtils.VideoContent> getGuidanceVideos() {
        HashMap<String, ArrayList<RBUrlUtils.VideoContent>> vs = JSON.parseObject(
                RBUrlUtils.getHelpVideoJson(),
                new TypeReference<HashMap<String, ArrayList<RBUrlUtils.VideoContent>>>() {
                }
        );
        return vs == null ? null : vs.get("scan_face_videos");
    }

    private void initViews() {
        bindViews();
        initFenceList();
    }

    public void refreshData() {

    }

    /**
     * The top activity is captured before the permission step, and the launch is handed to
     * CameraUtils as a callback; inside it, a null activity skips the launch. The int arguments
     * are passed as they stand.
     */
    public void handleScanClick() {
        Activity activity = ActivityStack.getInstance().getTopActivity();

        CameraUtils.ensureCameraAndStoragePermissionThenExecute(() -> {
            if (activity != null) {
                RBActivityLauncherUtils.enterCameraActivityForResult(
                        activity,
                        0,
                        4,
                        6,
                        null);
            }
        }, activity);
    }

    /**
     * Users match when referId equals the friend id as a string, e.g. friend id 42 matches referId
     * "42"; only users already marked as friends take the new care flag. The loop does not stop at
     * the first match, and the whole adapter is redrawn afterwards.
     */
    public void onCareOperationEvent(FriendCareState state) {
        for (AoiMeetHomeUserBean u : meetUsers) {
            if (u.getReferId().equals(String.valueOf(state.getFriendID()))) {
                if (u.isFriend()) {
                    u.setCare(state.isCare());
                }
            }
        }

        fenceAdapter.notifyDataSetChanged();
    }

    /**
     * Returns early until bindViews has run, while aoiInfoView is still null. The name and the
     * state text are always reapplied; the AOI text and weather are set only when a summary is
     * present.
     */
    private void refreshHeader() {
        if (aoiInfoView == null) {
            return;
        }

        Resources resources = RBApplication.getInstance().getResources();
        nameView.setText(resources.getString(R.string.feed_head_name, UserManager.getInstance().getUserName()));

        // Reapplying the stored state first puts the location text in line with the current state
        // before setLocationText, which reads the same state, fills in the AOI text.
        onLocalRefreshStateChanged(locationState);

        if (aoiSummary == null) {
            return;
        }

        setLocationText(resources);

        resetMapCoverState();

        if (aoiSummary.getWeatherInfo() != null) {
            String temperature = aoiSummary.getWeatherInfo().getTemperature();
            // The degree sign is added only to a non-empty temperature, so "23" becomes "23°"
            // while an empty value stays empty instead of showing a lone sign.
            if (!TextUtils.isEmpty(temperature)) {
                temperature += "\u00b0";
            }
            weatherView.setText(temperature);
            weatherIcon.setImageURI(aoiSummary.getWeatherInfo().getIconUrl());
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        locatingText = RBApplication.getInstance().getString(R.string.locating);
        initViews();
    }


    /**
     * Must be called after inflation, since it writes to bound views. The state is stored first
     * because the animator callback and the click listeners read locationState. STATE_REFRESH only
     * records the state, and values outside the four constants are stored but change no view.
     */
    public void onLocalRefreshStateChanged(final int state) {
        locationState = state;
        // 标记状态
        switch (state) {
            case STATE_LOCATING:
                locationView.setText(locatingText);
                startLocationAnimation();
                break;

            case STATE_REFRESH:
                break;

            // The arrow is not changed here; setLocationText decides its visibility once a summary
            // arrives.
            case STATE_LOCATED:
                locationView.setText(AMapManager.getInstance().getCityAoiName());
                aoiInfoView.setTextColor(0xffaaacb3);
                stopLocationAnimation();
                break;

            // The locating animator is stopped here as well.
            case STATE_FAILED:
                stopLocationAnimation();
                locationView.setText(R.string.feed_location_failed);
                aoiInfoView.setText(R.string.feed_location_failed_retry);
                aoiInfoView.setTextColor(0xff2bd57b);
                arrowView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Pausing on detach and resuming on attach keep the same animator instance, so
     * startLocationAnimation's null guard still blocks a second one.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (progressAnimator != null) {
            progressAnimator.resume();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (progressAnimator != null) {
            progressAnimator.pause();
        }
        super.onDetachedFromWindow();
    }

    /**
     * Counts from 0 to 4 over 1000 ms, linearly and repeating forever, so the value steps up about
     * every 250 ms and resetLocationProgress shows that many dots before restarting at none.
     */
    private void startLocationAnimation() {
        if (progressAnimator != null) {
            return;
        }

        int end = 4;
        int duration = 1000;
        progressAnimator = ValueAnimator.ofInt(0, end);
        progressAnimator.addUpdateListener(valueAnimator -> {
            resetLocationProgress((int) valueAnimator.getAnimatedValue());
        });
        progressAnimator.setDuration(duration);
        progressAnimator.setRepeatMode(ValueAnimator.RESTART);
        progressAnimator.setRepeatCount(ValueAnimator.INFINITE);
        progressAnimator.setInterpolator(new LinearInterpolator());
        progressAnimator.start();
    }

    /**
     * Ignored unless the state is still locating, so a late frame cannot overwrite located or
     * failed text. With pointCount 3 the text becomes locatingText followed by "..."; zero or a
     * negative count adds no dots.
     */
    public void resetLocationProgress(final int pointCount) {
        if (locationState != STATE_LOCATING) {
            return;
        }

        StringBuilder result = new StringBuilder(locatingText);
        for (int i = 0; i < pointCount; i++) {
            result.append(".");
        }
        locationView.setText(result.toString());
    }

    /**
     * A null list is treated as empty. The spot view is always hidden here, and the fence
     * container is shown only when at least one user is present.
     */
    public void setAoiMeetList(List<AoiMeetHomeUserBean> result) {
        meetUsers.clear();
        if (result != null) {
            meetUsers.addAll(result);
        }

        fenceAdapter.refreshFenceList(meetUsers);

        markPlaceView.setVisibility(View.GONE);
        if (meetUsers.isEmpty()) {
            fenceContainer.setVisibility(View.GONE);
        } else {
            fenceContainer.setVisibility(VISIBLE);
        }
    }

    /**
     * A null summary is stored as well; refreshHeader then skips the AOI and weather text, leaving
     * what was shown before.
     */
    public void setAoiSummaryBean(AoiSummaryBean result) {
        aoiSummary = result;
        refreshHeader();
    }

    public void setLightableConfigBean(AoiConfigBean configBean) {
        this.configBean = configBean;
    }

    public void setRefreshListener(OnClickListener listener) {
        refreshListener = listener;
    }

    /**
     * Does nothing before initFenceList has created the adapter; after the adapter updates, only
     * the item at position 0 is redrawn.
     */
    public void updateFaceMessage() {
        if (fenceAdapter != null) {
            fenceAdapter.updateFaceMessage();
            fenceAdapter.notifyItemChanged(0);
        }
    }

    /**
     * The fence container is hidden for every input, while the spot view is shown, and the
     * tracking event fires, only for a non-empty list.
     */
    public void setRecommendSpotList(List<RecommSpotSummeryBean> results) {
        markPlaceView.refreshAdapter(results);

        //推荐列表和围观用户在一个条目显示，两种类型不能同时出现
        fenceContainer.setVisibility(View.GONE);
        if (results != null && !results.isEmpty()) {
            AnalyticsTracker.onUTPageClick("Page_LANHome", "recommendspotlist_show");
            markPlaceView.setVisibility(VISIBLE);
        } else {
            markPlaceView.setVisibility(GONE);
        }
    }

    /**
     * Requires aoiSummary to be non-null, which refreshHeader checks before calling. When located
     * with posts, the sender and post counts are formatted into the AOI text and the arrow is
     * shown.
     */
    public void setLocationText(Resources resources) {
        int postCount = aoiSummary.getPostCount();

        if (locationState == STATE_LOCATED) {
            if (postCount > 0) {
                String lastText = resources.getString(R.string.feed_head_aoi_info,
                        aoiSummary.getSenderCount(),
                        aoiSummary.getPostCount()
                );

                aoiInfoView.setText(lastText);
                arrowView.setVisibility(View.VISIBLE);
            } else {
                // The two strings are joined and coloured in two ranges; if text1 has 5
                // characters, the first span covers 0 to 5 and the second covers 5 to the end of
                // the joined text.
                String text1 = resources.getString(R.string.feed_head_aoi_info_no_post1);
                String text2 = resources.getString(R.string.feed_head_aoi_info_no_post2);
                String lastText = text1 + text2;
                SpannableStringBuilder info = new SpannableStringBuilder(lastText);
                ForegroundColorSpan span = new ForegroundColorSpan(0xffaaacb3);
                info.setSpan(span, 0, text1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                ForegroundColorSpan span2 = new ForegroundColorSpan(0xff2bd57b);
                info.setSpan(span2, text1.length(), lastText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                aoiInfoView.setText(info);
                arrowView.setVisibility(View.GONE);
            }
        } else if (locationState == STATE_LOCATING) {
            startLocationAnimation();
        }
    }

    public void resetMapCoverState() {

    }

    public int getBannerHeight() {
        return 0;
    }
}
