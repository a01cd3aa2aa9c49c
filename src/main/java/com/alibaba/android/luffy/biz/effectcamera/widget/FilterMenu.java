/*
 * A camera beauty panel: a RelativeLayout that inflates four tabs (filter, skin, face, body), a
 * single shared seek bar with a floating percentage label, and one option view per tab. The value
 * of currentTab decides what the seek bar means. onProgressChanged sends the live value to the
 * listener as filter strength, as a skin value for selectedSkinType, or as a face value for the
 * face menu's selected type; onStopTrackingTouch saves skin and face values into the
 * FilterParamsManager singleton. Each show*Tab method highlights its tab, anchors the seek bar
 * above that tab's option view and loads the saved value. Filter items come from the FilterManager
 * singleton through a callback that initView registers and onDestroy removes.
 */
package com.alibaba.android.luffy.biz.effectcamera.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.effectcamera.adapter.FilterAdapter;
import com.alibaba.android.luffy.biz.effectcamera.adapter.GridEdgeSpacingDecoration;
import com.alibaba.android.luffy.biz.effectcamera.utils.FilterDataCallbacks;
import com.alibaba.android.luffy.biz.effectcamera.utils.FilterManager;
import com.alibaba.android.luffy.biz.effectcamera.utils.FilterParamsManager;
import com.alibaba.android.luffy.widget.dialog.CommonDialog;
import com.alibaba.android.rainbow_infrastructure.realm.bean.FilterItemRemoteBean;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;
import com.alibaba.android.rainbow_infrastructure.tools.PreferenceUtils;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.RainbowFileUtil;
import com.alibaba.rainbow.commonui.DisplayUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FilterMenu extends RelativeLayout implements View.OnClickListener, BeautyFaceMenu.OnItemSelectedListener {
    private static final String TAG = "FilterMenu";

    /**
     * 第一个滤镜项的默认强度
     */
    private static final float DEFAULT_FILTER_PROGRESS = 30;

    private LinearLayout filterTab;

    private LinearLayout skinTab;

    private LinearLayout faceTab;

    private LinearLayout bodyTab;

    private View skinOpLayout;

    /**
     * Starts as NONE, but initView calls showFilterTab, so a constructed menu is already on
     * FILTER_ITEM; every seek bar callback switches on this value.
     */
    private FilterMenu.TabItem currentTab = FilterMenu.TabItem.NONE;


    private ImageView filterIcon;

    private TextView filterLabel;

    private ImageView skinIcon;

    private TextView skinLabel;

    private ImageView bodyIcon;

    private TextView bodyLabel;

    private ImageView faceIcon;

    private TextView faceLabel;

    /**
     * Its alpha goes to 1 on touch or update and to 0.5 through dimSeekBarRunnable; each show*Tab
     * method re-anchors its layout rules above the active option view.
     */
    private ViewGroup seekBarGroup;

    /**
     * 美肤
     */
    private static final int SKIN_SMOOTH_TYPE = 0;

    /**
     * 美白
     */
    private static final int SKIN_WHITE_TYPE = 1;

    private View skinSmoothGroup, skinWhiteGroup;

    private ImageView skinSmoothIcon, skinWhiteIcon;

    private TextView skinSmoothLabel, skinWhiteLabel;

    private BeautyFaceMenu faceMenu;

    private SeekBar seekBar;

    /**
     * 恢复默认值
     */
    private View seekBarResetButton;

    private TextView strengthLabel;

    private RecyclerView filterRecycler;

    private FilterAdapter filterAdapter;

    private FilterManager aiSceneManager;

    private LinearLayout bodyOpLayout;

    /**
     * Bound to the main looper, so the hide and dim runnables and the posted scroll run on the UI
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private FilterParamsManager filterParams;

    /**
     * Last item reported by the adapter's selection callback; null until the first selection, and
     * read by updateProgressStrength() on the filter tab.
     */
    private FilterItemRemoteBean selectedFilterItem;

    /**
     * Android also calls onProgressChanged for setProgress calls made from code, and fromUser is
     * ignored here, so updateProgressStrength also notifies the listener when the value changes.
     */
    private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            switch (currentTab) {
                case FILTER_ITEM:
                    if (filterMenuListener != null) {
                        filterMenuListener.onFilterProgress(FilterMenu.this.seekBar.getProgress());
                    }
                    break;
                case SKIN_ITEM:
                    LogUtils.i(TAG, "onProgressChanged " + seekBar + "..." + progress);
                    if (filterMenuListener != null) {
                        filterMenuListener.onSkinItemSelect(FilterMenu.this.seekBar.getProgress(), selectedSkinType);
                    }
                    break;
                case FACE_ITEM:
                    if (filterMenuListener != null) {
                        LogUtils.i(TAG, FilterMenu.this.seekBar.getProgress() + "");
                        filterMenuListener.onFaceItemSelect(FilterMenu.this.seekBar.getProgress(), faceMenu.getSelectedType());
                    }
                    break;
                // The body case passes the three stored body fields, not the seek bar value.
                case BODY_ITEM:
                    if (filterMenuListener != null) {
                        filterMenuListener.onBodyItemSelect(bodyParamX, bodyParamY, bodyParamZ);
                    }
                    break;
                default:
                    break;
            }

            // Any movement restores the bar's alpha and restarts the 5 second dim countdown.
            resetHideTimer();

            if (currentTab == FilterMenu.TabItem.SKIN_ITEM) {
                strengthLabel.setText(progress + "%");
            } else {
                // 这两种脸型以 50 为中点显示
                if (faceMenu.getSelectedType() == FilterParamsManager.PARAM_LIP_HEIGHT || faceMenu.getSelectedType() == FilterParamsManager.PARAM_LIP_WIDTH) {
                    strengthLabel.setText((progress - 50) + "%");
                } else {
                    strengthLabel.setText(progress + "%");
                }
            }
            // The position is clamped to 3..95 so the label stays inside the bar; with a 600 px
            // bar and a 60 px label, 50 gives x = 0.5 * 540 = 270, and 100 is clamped to 95,
            // giving 513.
            progress = Math.max(Math.min(95, progress), 3);
            strengthLabel.setX(((float) progress / 100) * (FilterMenu.this.seekBar.getWidth() - strengthLabel.getWidth()));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Cancels a pending hide so the label stays visible for the whole drag.
            handler.removeCallbacks(hideStrengthRunnable);
            strengthLabel.setVisibility(View.VISIBLE);
            seekBarGroup.setAlpha(1.0f);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Removing first leaves only one pending hide, 3 seconds after release.
            handler.removeCallbacks(hideStrengthRunnable);
            handler.postDelayed(hideStrengthRunnable, 3000);
            resetHideTimer();
            switch (currentTab) {
                case SKIN_ITEM:
                    AnalyticsTracker.onEvent(getContext(), "record_adjustskin", null);
                    Map<String, String> map = new HashMap<>(2);
                    map.put("skin", Integer.toString(FilterMenu.this.seekBar.getProgress()));
                    AnalyticsTracker.onUTPageClick("Page_LANFxCamera", "skin_adjust", map);
                    // Values are saved only on release; during the drag the listener gets live
                    // values but nothing is stored.
                    filterParams.setSkinProgress(FilterMenu.this.seekBar.getProgress(), selectedSkinType);
                    break;
                case FACE_ITEM:
                    AnalyticsTracker.onEvent(getContext(), "record_adjustshape", null);
                    filterParams.setFaceProgress(faceMenu.getSelectedType(), FilterMenu.this.seekBar.getProgress());
                    break;
                default:
                    break;
            }
        }
    };

    /* 瘦身参数 */
    private float bodyParamX, bodyParamZ, bodyParamY;

    /**
     * showSkinTab hides the seek bar when this is negative; selectSkinType sets it to one of the
     * two constants.
     */
    private int selectedSkinType = SKIN_SMOOTH_TYPE;

    /**
     * Read from preferences in initView (default true); set to false and saved after the face-type
     * animation first runs, so the delayed first-run animation happens once per install.
     */
    private boolean shouldAnimateFaceType = true;

    /**
     * Lets showFaceTab play the animation immediately one time per instance once the first-run
     * flag is already cleared.
     */
    private boolean faceAnimationPending = true;

    private static final String ANIMATE_SHOW_FACE_TYPE_KEY = "animate_show_face_type";

    /**
     * Kept in a field so the same instance can be passed to removeCallback in onDestroy; each data
     * update refills the adapter.
     */
    private FilterDataCallbacks.MakeupUpdateCallback aiSceneListener = () -> refreshFilterItemList();

    private Runnable hideStrengthRunnable = new Runnable() {
        @Override
        public void run() {
            strengthLabel.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * Half alpha marks the controls as idle; resetHideTimer schedules this 5 seconds after the
     * last interaction.
     */
    private Runnable dimSeekBarRunnable = new Runnable() {
        @Override
        public void run() {
            seekBarGroup.setAlpha(0.5f);
        }
    };

    private float touchDownX, touchDownY;

    private float lastTouchX;

    /**
     * 滤镜菜单监听，选中的item，美肤和脸型选项
     */
    private FilterMenu.OnFilterMenuListener filterMenuListener;

    /**
     * Each constructor passes its arguments to the matching RelativeLayout constructor and then
     * calls initView, which inflates the layout and opens the filter tab.
     */
    public FilterMenu(Context context) {
        super(context);
        initView(context);
    }

    public FilterMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FilterMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FilterMenu(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * Highlights the filter tab, hides the other option views and anchors the seek bar above the
     * filter list. The adapter is built on the first call only; initView makes that call, so later
     * code can dereference filterAdapter.
     */
    private void showFilterTab() {
        currentTab = TabItem.FILTER_ITEM;
        filterIcon.setSelected(true);
        filterLabel.setAlpha(1f);
        filterLabel.setTextColor(0xFF28FA9B);

        skinIcon.setSelected(false);
        skinLabel.setAlpha(0.5f);
        skinLabel.setTextColor(0xFFFFFFFF);

        faceIcon.setSelected(false);
        faceLabel.setAlpha(0.5f);
        faceLabel.setTextColor(0xFFFFFFFF);

        bodyIcon.setSelected(false);
        bodyLabel.setAlpha(0.5f);

        skinOpLayout.setVisibility(GONE);
        faceMenu.setVisibility(GONE);
        bodyOpLayout.setVisibility(GONE);
        resetHideTimer();

        if (filterAdapter == null) {
            filterAdapter = new FilterAdapter(getContext());
            // On each selection: store the item, notify the listener, hide the bar for a null item
            // or position 0, load the saved strength while on the filter tab, then send the
            // strength.
            filterAdapter.setOnFilterItemSelectListener((filterItem, filterPosition, fromTapEvent, fromSlideEvent) -> {

                selectedFilterItem = filterItem;

                resetHideTimer();

                if (filterMenuListener != null) {
                    filterMenuListener.onFilterItemSelect(filterItem, fromTapEvent, fromSlideEvent);
                }

                if (filterItem == null || filterPosition == 0) {
                    seekBarGroup.setVisibility(View.INVISIBLE);
                } else {
                    seekBarGroup.setVisibility(View.VISIBLE);
                }

                if (currentTab == TabItem.FILTER_ITEM) {
                    updateProgressStrength(filterParams.getFilterItemProgress(filterItem));
                }

                // The explicit strength call still reaches the listener when setProgress did not
                // change the value (SeekBar reports only changes) or when another tab is active.
                if (filterMenuListener != null) {
                    if (filterPosition == 0) {
                        filterMenuListener.onFilterProgress(DEFAULT_FILTER_PROGRESS);
                    } else {
                        float progress = filterParams.getFilterItemProgress(filterItem);
                        filterMenuListener.onFilterProgress(progress);
                    }
                }
            });

            LinearLayoutManager gridLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
            filterRecycler.setLayoutManager(gridLayoutManager);
            filterRecycler.addItemDecoration(new GridEdgeSpacingDecoration(0, DisplayUtils.dp2px(15.0f), 0, 0));
            filterRecycler.setAdapter(filterAdapter);
            // The adapter starts with no list; items arrive later through refreshFilterItemList.
            filterAdapter.setDataList(null);
        }

        // addRule on the existing params replaces the earlier ABOVE anchor, because RelativeLayout
        // keeps one subject per verb; each tab sets its own anchor this way.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) seekBarGroup.getLayoutParams();
        params.addRule(RelativeLayout.ABOVE, R.id.filter_rv);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        seekBarGroup.setLayoutParams(params);
        seekBarResetButton.setVisibility(GONE);
        filterRecycler.setVisibility(VISIBLE);

        // Overrides the visibility chosen in the selection callback: the bar shows only for a
        // selection past index 0 that lies inside the list.
        if (filterAdapter.getSelectedPosition() > 0 && filterAdapter.getSelectedPosition() < filterAdapter.getItemCount()) {
            seekBarGroup.setVisibility(VISIBLE);
        } else {
            seekBarGroup.setVisibility(GONE);
        }
    }

    /**
     * 显示重置默认参数
     */
    private void showResetDialog() {
        // On confirm, restores the defaults for the current tab, refreshes the face menu, moves
        // the bar and sends the restored values so the preview updates. The face case sends four
        // face types (thin, narrow, small, eye), and tabs other than skin and face do nothing.
        new CommonDialog.Builder(getContext())
                .setTitle(R.string.reset_default_params)
                .setPositiveMessage(getResources().getString(R.string.sure))
                .setNegativeMessage(getResources().getString(R.string.cancel))
                .setPositiveListener((dialog, which) -> {
                    // 重置为默认参数
                    switch (currentTab) {
                        case SKIN_ITEM:
                            filterParams.resetSkinProgress(selectedSkinType);
                            faceMenu.notifyDataSetChanged();
                            updateProgressStrength(filterParams.getSkinProgress(selectedSkinType));
                            filterMenuListener.onSkinItemSelect(filterParams.getSkinProgress(selectedSkinType), selectedSkinType);
                            filterMenuListener.onSkinItemSelect(filterParams.getSkinProgress(selectedSkinType), selectedSkinType);
                            break;
                        case FACE_ITEM:
                            filterParams.resetFaceParams();
                            faceMenu.notifyDataSetChanged();
                            updateProgressStrength(filterParams.getFaceProgress(faceMenu.getSelectedType()));
                            filterMenuListener.onFaceItemSelect(filterParams.getFaceProgress(FilterParamsManager.PARAM_THIN_FACE), FilterParamsManager.PARAM_THIN_FACE);
                            filterMenuListener.onFaceItemSelect(filterParams.getFaceProgress(FilterParamsManager.PARAM_NARROW_FACE), FilterParamsManager.PARAM_NARROW_FACE);
                            filterMenuListener.onFaceItemSelect(filterParams.getFaceProgress(FilterParamsManager.PARAM_SMALL_FACE), FilterParamsManager.PARAM_SMALL_FACE);
                            filterMenuListener.onFaceItemSelect(filterParams.getFaceProgress(FilterParamsManager.PARAM_EYE), FilterParamsManager.PARAM_EYE);
                            break;
                        default:
                            break;
                    }
                })
                .create().show();
    }

    /**
     * Anchors the bar above the skin options and shows the reset button; the bar stays hidden when
     * no skin type is selected (negative index).
     */
    private void showSkinTab() {
        currentTab = TabItem.SKIN_ITEM;
        filterIcon.setSelected(false);
        filterLabel.setAlpha(0.5f);
        filterLabel.setTextColor(0xFFFFFFFF);

        skinIcon.setSelected(true);
        skinLabel.setAlpha(1.0f);
        skinLabel.setTextColor(0xFF28FA9B);

        faceIcon.setSelected(false);
        faceLabel.setAlpha(0.5f);
        faceLabel.setTextColor(0xFFFFFFFF);

        bodyIcon.setSelected(false);
        bodyLabel.setAlpha(0.5f);

        skinOpLayout.setVisibility(VISIBLE);
        faceMenu.setVisibility(GONE);
        bodyOpLayout.setVisibility(GONE);
        filterRecycler.setVisibility(GONE);
        resetHideTimer();

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) seekBarGroup.getLayoutParams();
        params.addRule(RelativeLayout.ABOVE, R.id.skin_op_ll);

        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        seekBarGroup.setLayoutParams(params);
        seekBarResetButton.setVisibility(VISIBLE);

        if (selectedSkinType < 0) {
            seekBarGroup.setVisibility(GONE);
        } else {
            seekBarGroup.setVisibility(VISIBLE);
            updateProgressStrength(filterParams.getSkinProgress(selectedSkinType));
        }
        updateSkinTypeColors();
    }

    /**
     * The type is stored before updateProgressStrength because the setProgress inside it fires
     * onProgressChanged, which reports selectedSkinType to the listener.
     */
    private void selectSkinType(int selectedSkinType) {
        // 美肤选择项
        seekBarGroup.setVisibility(View.VISIBLE);
        this.selectedSkinType = selectedSkinType;
        updateProgressStrength(filterParams.getSkinProgress(selectedSkinType));
        updateSkinTypeColors();
    }

    /**
     * Sets the seek bar's own alpha; removing the callback first keeps only one pending dim, 5
     * seconds after the latest call.
     */
    private void resetHideTimer() {
        seekBar.setAlpha(1.0f);
        handler.removeCallbacks(dimSeekBarRunnable);
        handler.postDelayed(dimSeekBarRunnable, 5000);
    }

    /**
     * 更新美肤选项的颜色
     */
    private void updateSkinTypeColors() {
        // The selected option is drawn green; any value other than the two constants leaves both
        // white.
        if (selectedSkinType == SKIN_SMOOTH_TYPE) {
            skinSmoothIcon.setColorFilter(0xFF28FA9B);
            skinSmoothLabel.setTextColor(0xFF28FA9B);

            skinWhiteIcon.setColorFilter(0xFFFFFFFF);
            skinWhiteLabel.setTextColor(0xFFFFFFFF);
        } else if (selectedSkinType == SKIN_WHITE_TYPE) {
            skinSmoothIcon.setColorFilter(0xFFFFFFFF);
            skinSmoothLabel.setTextColor(0xFFFFFFFF);

            skinWhiteIcon.setColorFilter(0xFF28FA9B);
            skinWhiteLabel.setTextColor(0xFF28FA9B);
        } else {
            skinSmoothIcon.setColorFilter(0xFFFFFFFF);
            skinSmoothLabel.setTextColor(0xFFFFFFFF);

            skinWhiteIcon.setColorFilter(0xFFFFFFFF);
            skinWhiteLabel.setTextColor(0xFFFFFFFF);
        }
    }

    /**
     * Scans forward from selectedPosition for the first item with status 0 or 3 (the code's
     * comment: downloaded or built in). It returns -1 for an empty list and 0 when none is found
     * before the end, for example count 5, start 3, items 3 and 4 unusable gives 0. A start at or
     * past the count skips the loop and also gives 0.
     */
    private int findNextAvailableFilter(int selectedPosition) {
        int filterCount = filterAdapter.getItemCount();
        if (filterCount == 0) {
            return -1;
        }
        // 下载好的或者使用内置资源的滤镜下标
        for (int i = selectedPosition; i < filterCount; i++) {
            FilterItemRemoteBean item = filterAdapter.getFilterList().get(i);
            if (item.getStatus() == 0
                    || item.getStatus() == 3) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Mirror of findNextAvailableFilter, scanning backward to index 0; it returns -1 for an empty
     * list and 0 when nothing matches.
     */
    private int findPrevAvailableFilter(int selectedPosition) {
        int filterCount = filterAdapter.getItemCount();
        if (filterCount == 0) {
            return -1;
        }
        // 下载好的或者使用内置资源的滤镜下标
        for (int i = selectedPosition; i >= 0; i--) {
            FilterItemRemoteBean item = filterAdapter.getFilterList().get(i);
            if (item.getStatus() == 0
                    || item.getStatus() == 3) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Stores the chosen face type, loads its saved value, then notifies with the bar's progress.
     * The setProgress may already have notified through onProgressChanged, so the listener can
     * receive the value twice.
     */
    private void selectFaceType(int type) {
        filterParams.setSelectedFaceType(type);
        seekBarGroup.setVisibility(View.VISIBLE);
        updateProgressStrength(filterParams.getFaceProgress(type));
        if (filterMenuListener != null) {
            filterMenuListener.onFaceItemSelect(seekBar.getProgress(), faceMenu.getSelectedType());
        }
    }

    /**
     * Views must be looked up before showFilterTab uses them, and showFilterTab must build the
     * adapter before initAISceneManager registers aiSceneListener, because refreshFilterItemList
     * dereferences filterAdapter.
     */
    private void initView(Context context) {
        filterParams = FilterParamsManager.getInstance();

        LayoutInflater inflater = LayoutInflater.from(context);

        View view = inflater.inflate(R.layout.filter_menu, this);
        filterTab = view.findViewById(R.id.filter_ll);
        skinTab = view.findViewById(R.id.skin_ll);
        faceTab = view.findViewById(R.id.face_ll);
        bodyTab = view.findViewById(R.id.body_ll);
        filterTab.setVisibility(View.VISIBLE);

        filterIcon = view.findViewById(R.id.fcr_filter_iv);
        filterLabel = view.findViewById(R.id.filter_tv);
        skinIcon = view.findViewById(R.id.muscle_iv);
        skinLabel = view.findViewById(R.id.muscle_tv);

        faceIcon = view.findViewById(R.id.face_iv);
        faceLabel = view.findViewById(R.id.face_tv);
        bodyIcon = view.findViewById(R.id.body_iv);
        bodyLabel = view.findViewById(R.id.body_tv);

        filterRecycler = view.findViewById(R.id.filter_rv);
        seekBarGroup = view.findViewById(R.id.seek_bar_group);
        seekBar = view.findViewById(R.id.seek_bar);
        seekBarResetButton = view.findViewById(R.id.seek_bar_reset);
        seekBarResetButton.setOnClickListener(this);

        skinOpLayout = view.findViewById(R.id.skin_op_ll);

        skinSmoothGroup = view.findViewById(R.id.beauty_skin_smooth_group);
        skinWhiteGroup = view.findViewById(R.id.beauty_skin_white_group);

        skinSmoothIcon = view.findViewById(R.id.beauty_skin_smooth_icon);
        skinSmoothLabel = view.findViewById(R.id.beauty_skin_smooth_name);
        skinWhiteIcon = view.findViewById(R.id.beauty_skin_white_icon);
        skinWhiteLabel = view.findViewById(R.id.beauty_skin_white_name);

        faceMenu = view.findViewById(R.id.face_op_ll);
        faceMenu.setOnItemSelectedCallback(this);

        bodyOpLayout = view.findViewById(R.id.body_op_ll);

        strengthLabel = view.findViewById(R.id.strength_tv);

        // 事件监听
        filterTab.setOnClickListener(this);
        skinTab.setOnClickListener(this);
        faceTab.setOnClickListener(this);
        bodyTab.setOnClickListener(this);
        skinSmoothGroup.setOnClickListener(this);
        skinWhiteGroup.setOnClickListener(this);

        seekBar.setOnSeekBarChangeListener(seekBarChangeListener);

        showFilterTab();

        initAISceneManager();

        // Read after showFilterTab; it only affects the first opening of the face tab.
        shouldAnimateFaceType = PreferenceUtils.getInstance().getBoolean(ANIMATE_SHOW_FACE_TYPE_KEY, true);
    }

    /**
     * 初始化滤镜管理器
     */
    private void initAISceneManager() {
        // The listener registered here stays attached to the singleton until onDestroy removes it.
        aiSceneManager = FilterManager.getInstance();
        aiSceneManager.initAISceneAllList();
        aiSceneManager.init(aiSceneListener);
    }

    /**
     * Unlike the other tabs, this one leaves label text colours, the reset button, seek bar
     * visibility and the dim timer as the previous tab left them.
     */
    private void showBodyTab() {
        currentTab = TabItem.BODY_ITEM;
        filterIcon.setSelected(false);
        filterLabel.setAlpha(0.5f);

        skinIcon.setSelected(false);
        skinLabel.setAlpha(0.5f);

        faceIcon.setSelected(false);
        faceLabel.setAlpha(0.5f);

        bodyIcon.setSelected(true);
        bodyLabel.setAlpha(1.0f);

        skinOpLayout.setVisibility(GONE);
        faceMenu.setVisibility(GONE);
        bodyOpLayout.setVisibility(VISIBLE);
        filterRecycler.setVisibility(GONE);


        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) seekBarGroup.getLayoutParams();

        params.addRule(RelativeLayout.ABOVE, R.id.body_op_ll);

        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        seekBarGroup.setLayoutParams(params);
    }

    private void showFaceTab() {
        currentTab = TabItem.FACE_ITEM;
        filterIcon.setSelected(false);
        filterLabel.setAlpha(0.5f);
        filterLabel.setTextColor(0xFFFFFFFF);

        skinIcon.setSelected(false);
        skinLabel.setAlpha(0.5f);
        skinLabel.setTextColor(0xFFFFFFFF);

        faceIcon.setSelected(true);
        faceLabel.setAlpha(1.0f);
        faceLabel.setTextColor(0xFF28FA9B);

        bodyIcon.setSelected(false);
        bodyLabel.setAlpha(0.5f);

        skinOpLayout.setVisibility(GONE);
        faceMenu.setVisibility(VISIBLE);
        bodyOpLayout.setVisibility(GONE);
        filterRecycler.setVisibility(GONE);

        // The first opening ever delays the animation 200 ms through View.postDelayed and saves
        // the flag at once, so it does not repeat after a restart.
        if (shouldAnimateFaceType) {
            postDelayed(() -> {
                faceMenu.animateShowFaceType();
            }, 200);
            shouldAnimateFaceType = false;
            PreferenceUtils.getInstance().putBoolean(ANIMATE_SHOW_FACE_TYPE_KEY, false);
        } else if (faceAnimationPending) {
            faceAnimationPending = false;
            faceMenu.animateShowFaceType();
        }

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) seekBarGroup.getLayoutParams();
        params.addRule(RelativeLayout.ABOVE, R.id.face_op_ll);

        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        seekBarGroup.setLayoutParams(params);

        seekBarResetButton.setVisibility(VISIBLE);

        // A negative type means no face option is selected, so the bar is hidden instead of
        // loading a value.
        int selectedFaceType = faceMenu.getSelectedType();

        if (selectedFaceType < 0) {
            seekBarGroup.setVisibility(GONE);
        } else {
            seekBarGroup.setVisibility(VISIBLE);

            updateProgressStrength(filterParams.getFaceProgress(selectedFaceType));
        }
    }

    /**
     * Returns null when the manager's list is null or empty.
     */
    public FilterItemRemoteBean getFirstFilterItem() {
        List<FilterItemRemoteBean> list = aiSceneManager.getFilterItemList();
        if (list != null && list.size() != 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * 点击事件
     *
     * @param v View
     */
    @Override
    public void onClick(View v) {
        // Every click hides the label before dispatching on the view id; the next drag shows it
        // again.
        strengthLabel.setVisibility(View.GONE);
        switch (v.getId()) {
            case R.id.beauty_skin_smooth_group:
                selectSkinType(SKIN_SMOOTH_TYPE);
                break;
            case R.id.beauty_skin_white_group:
                selectSkinType(SKIN_WHITE_TYPE);
                break;
            case R.id.seek_bar_reset:
                showResetDialog();
                break;
            case R.id.filter_ll:
                showFilterTab();
                break;
            case R.id.skin_ll:
                showSkinTab();
                break;
            case R.id.body_ll:
                showBodyTab();
                break;
            case R.id.face_ll:
                showFaceTab();
                break;
            default:
                break;
        }
    }

    /**
     * 移除滤镜列表的 callback
     */
    public void onDestroy() {
        if (aiSceneManager != null) {
            aiSceneManager.removeCallback(aiSceneListener);
        }
    }

    /**
     * Called for each event reaching this group; it stops ancestors from taking over drags on the
     * filter list or seek bar, and interception inside this group stays at the default.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Callback from BeautyFaceMenu when a face option is tapped.
     */
    @Override
    public void onItemSelected(int type) {
        selectFaceType(type);
    }

    /**
     * 刷新滤镜列表
     */
    public void refreshFilterItemList() {
        // A null or empty result keeps the adapter's current list instead of clearing it.
        List<FilterItemRemoteBean> items = aiSceneManager.getFilterItemList();
        if (items != null && items.size() != 0) {
            LogUtils.e(TAG, "filter_size = " + items.size());
            filterAdapter.setDataList(items);
        }
    }

    public void setFilterMenuListener(OnFilterMenuListener listener) {
        this.filterMenuListener = listener;
    }

    /**
     * 选中某个滤镜
     */
    public void setSelectedFilter(int selectedPosition) {
        // Also switches to the filter tab.
        setSelectedFilter(selectedPosition, true);
    }

    /**
     * Picks the target but does not select it; it only reports the index and an icon URI to
     * listener. left moves forward with wrap-around: count 6 and selected 5 start the search at 0,
     * while moving back from 0 starts it at 5. Unusable items are skipped by the find helpers.
     */
    public void switchFilterOnFling(boolean left, OnFilterSelectListener listener) {
        int currentSelectedPosition = filterAdapter.getSelectedPosition();

        int count = filterAdapter.getItemCount();
        if (count == 0) {
            return;
        }

        int i = 0;
        if (left) {
            // 选中最后一个时从头开始
            int startIndex = 0;
            if (currentSelectedPosition == (count - 1)) {
                startIndex = 0;
            } else {
                startIndex = currentSelectedPosition + 1;
            }
            i = findNextAvailableFilter(startIndex);
        } else {
            int startIndex = 0;
            if (currentSelectedPosition == 0) {
                startIndex = count - 1;
            } else {
                startIndex = currentSelectedPosition - 1;
            }
            i = findPrevAvailableFilter(startIndex);
        }

        // Catches the -1 returned for an empty list.
        if (i >= filterAdapter.getItemCount() || i < 0) {
            return;
        }

        FilterItemRemoteBean filterItem = filterAdapter.getFilterList().get(i);

        // Status 0 icons are asset paths turned into asset URIs; other icons are used as stored.
        String iconUrl = filterItem.getStatus() == 0 ?
                RainbowFileUtil.getAssetUri(filterItem.getIcon()).toString() : filterItem.getIcon();
        if (listener != null) {
            listener.onSelectFilterItem(i, iconUrl);
        }
    }

    /**
     * Restores full alpha and restarts the dim timer before setProgress, which moves the label and
     * notifies the listener through onProgressChanged when the value changes.
     */
    public void updateProgressStrength(int progress) {
        seekBarGroup.setAlpha(1.0f);
        resetHideTimer();
        seekBar.setProgress(progress);
    }

    /**
     * Negative positions are ignored. The scroll is posted so that it runs on a later main-loop
     * turn, after the adapter has applied the new selection.
     */
    public void setSelectedFilter(int selectedPosition, boolean shouldChangeTab) {
        // 无效下标，不做处理
        if (selectedPosition < 0) {
            return;
        }

        if (shouldChangeTab) {
            showFilterTab();
        }

        if (filterAdapter != null) {
            filterAdapter.setSelectedFilter(selectedPosition);
        }
        handler.post(() -> {
            filterRecycler.smoothScrollToPosition(selectedPosition);
        });
    }

    /**
     * Reloads the saved value for the current tab; the body and NONE tabs leave the bar as it is.
     */
    public void updateProgressStrength() {
        switch (currentTab) {
            case FILTER_ITEM:
                updateProgressStrength(filterParams.getFilterItemProgress(selectedFilterItem));
                break;
            case SKIN_ITEM:
                updateProgressStrength(filterParams.getSkinProgress(selectedSkinType));
                break;
            case BODY_ITEM:
                // 人体瘦身监听
                break;
            case FACE_ITEM:
                updateProgressStrength(filterParams.getFaceProgress(faceMenu.getSelectedType()));
                break;
            default:
                break;
        }
    }

    /**
     * Receives live effect values; the seek bar paths pass progress as a float.
     */
    public interface OnFilterMenuListener {

        /**
         * 瘦身
         */
        void onBodyItemSelect(float paramX, float paramY, float paramZ);

        /**
         * 美型
         */
        void onFaceItemSelect(float param, int type);

        /**
         * 美肤
         */
        void onSkinItemSelect(float param, int type);

        /**
         * 滤镜
         */
        void onFilterItemSelect(FilterItemRemoteBean filterItem, boolean fromTapEvent, boolean fromSlideEvent);

        /**
         * 滤镜强度
         */
        void onFilterProgress(float strength);
    }

    /**
     * 美颜美型 tab 菜单项
     */
    public enum TabItem {
        /**
         * NONE exists only before initView opens the filter tab.
         */
        NONE, FILTER_ITEM, SKIN_ITEM, FACE_ITEM, BODY_ITEM
    }

    /**
     * Receives the fling target from switchFilterOnFling.
     */
    public interface OnFilterSelectListener {

        void onSelectFilterItem(int selectedPosition, String iconUrl);
    }

}
