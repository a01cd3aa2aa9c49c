/*
 * A filter picker that joins a horizontal list of filter items, the group indicator and a strength
 * SeekBar. Tapping a group computes that group's first list position by adding up the sizes of the
 * groups before it and scrolls there. When scrolling stops, or while a fling runs, the indicator
 * is moved to match the first visible item. When the adapter reports a selection, the SeekBar is
 * set to that item's saved strength and both the item and the strength are passed on to
 * FilterMenuListener. On release, the strength is saved to FilterParamsManager. Main-thread timers
 * hide the percentage label after 3 s and dim the slider group after 5 s. onDestroy must be called
 * to unregister the data callback.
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
import android.widget.FrameLayout;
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
import com.alibaba.android.luffy.widget.ZeroScrollOffsetLinearLayoutManager;
import com.alibaba.android.rainbow_infrastructure.realm.bean.FilterItemRemoteBean;
import com.alibaba.android.rainbow_infrastructure.tools.PreferenceUtils;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.RainbowFileUtil;
import com.alibaba.rainbow.commonui.DisplayUtils;

import java.util.List;

public class CameraFilterMenu extends FrameLayout implements View.OnClickListener, FilterAdapter.OnFilterItemSelectListener {
    private FilterManager filterDataManager;
    private FilterAdapter filterAdapter;
    private SeekBar seekBar;
    private TextView strengthText;
    private ViewGroup seekBarGroup;
    private CameraFilterIndicator filterIndicator;
    private RecyclerView filterRecycler;
    private View seekBarReset;
    /**
     * Holds the strength for each item. It is read whenever an item is selected and written only
     * when the user lifts a finger from the SeekBar.
     */
    private FilterParamsManager progressStore;
    private FilterMenuListener filterMenuListener;
    /**
     * The item most recently reported by the adapter. It is null until the first selection, and
     * the saved strength is stored against it.
     */
    private FilterItemRemoteBean selectedItem;
    /**
     * Bound to the main looper, so the delayed hide and dim runnables always touch views on the UI
     * thread.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (filterMenuListener != null) {
                // Fires for programmatic setProgress calls as well as drags, so every strength
                // change reaches the listener.
                filterMenuListener.onFilterProgress(CameraFilterMenu.this.seekBar.getProgress());
            }
            restartDimTimer();
            strengthText.setText(progress + "%");
            // Clamps the label position to 3..95 % so the label stays over the track. For example,
            // progress 100 with a 500 px bar and a 60 px label gives x = 0.95 × 440 = 418.
            int pro = Math.max(Math.min(95, progress), 3);
            strengthText.setX((float) pro / 100 * (CameraFilterMenu.this.seekBar.getWidth() - strengthText.getWidth()));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Cancels any pending hide so the label stays visible for the whole drag.
            uiHandler.removeCallbacks(hideStrengthRunnable);
            strengthText.setVisibility(VISIBLE);
            seekBarGroup.setAlpha(1F);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            uiHandler.removeCallbacks(hideStrengthRunnable);
            // Restarts the 3-second countdown to hide the label after release.
            uiHandler.postDelayed(hideStrengthRunnable, 3000);
            restartDimTimer();
            // The value is saved only on release, not on each intermediate change.
            progressStore.setFilterItemProgress(selectedItem, CameraFilterMenu.this.seekBar.getProgress());
        }
    };
    private static final String PREF_ANIMATE_SHOW_FACE = "animate_show_face_type";
    /**
     * The strength reported when the original (unfiltered) position is selected.
     */
    private static final float DEFAULT_STRENGTH = 30f;
    private int lastCategoryIndex = 0;
    private int pendingPosition;
    private boolean animateShowFace = true;
    private boolean autoScrollEnabled = true;
    /**
     * Set by the fling listener and cleared when scrolling goes idle. Between those points,
     * onScrolled keeps the indicator in step with the list.
     */
    private volatile boolean flinging = false;
    /**
     * -1 means no tap is pending. A tapped group is applied once when the scroll settles, so the
     * tab the user chose is not replaced by the first visible item's subtype.
     */
    private volatile int pendingCategory = -1;//当前主动点击的滤镜类别

    /**
     * Position 0 holds the unfiltered entry, so grouped items start at FIRST_INDEX.
     */
    private static final int ORIGIN_INDEX = 0;
    private static final int FIRST_INDEX = 1;


    /**
     * Reloads the full list whenever FilterManager reports new data. It is registered in
     * initFilterData and removed in onDestroy.
     */
    private FilterDataCallbacks.MakeupUpdateCallback filterDataCallback = () -> refreshFilterItemList(false);

    private RecyclerView.OnScrollListener filterScrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Syncs the indicator once the list has settled, based on the first visible item.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int position = manager.findFirstVisibleItemPosition();
                //当停止滚动的时候，判断所在滤镜类别
                setFilterCategoryByPosition(position);
                flinging = false;
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // A plain drag updates the indicator only when scrolling goes idle. A fling updates it
            // on every scroll step.
            if (flinging) {
                int position = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                setFilterCategoryByPosition(position);
            }
        }
    };
    private RecyclerView.OnFlingListener filterFlingListener = new RecyclerView.OnFlingListener() {
        @Override
        public boolean onFling(int velocityX, int velocityY) {
            flinging = true;
            // Returning false lets RecyclerView run its normal fling; this listener only records
            // that a fling started.
            return false;
        }
    };

    public CameraFilterMenu(Context context) {
        super(context);
        initView(context);
    }


    public CameraFilterMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CameraFilterMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CameraFilterMenu(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private Runnable hideStrengthRunnable = new Runnable() {
        @Override
        public void run() {
            strengthText.setVisibility(INVISIBLE);
        }
    };
    private Runnable dimSeekBarRunnable = new Runnable() {
        @Override
        public void run() {
            seekBarGroup.setAlpha(0.5F);
        }
    };

    /**
     * Scans forward from startIndex for an item that FilterManager reports as available. If none
     * is found before the end, it falls back to ORIGIN_INDEX rather than wrapping, and it returns
     * -1 for an empty list. For example, with 6 items, a start of 4, and items 4 and 5
     * unavailable, the result is 0.
     */
    private int findNextAvailableIndex(int startIndex) {
        int itemCount = filterAdapter.getItemCount();
        if (itemCount == 0) {
            return -1;
        }
        for (int i = startIndex; i < itemCount; i++) {
            FilterItemRemoteBean itemRemoteBean = filterAdapter.getFilterList().get(i);
            if (FilterManager.getInstance().isFilterItemAvailable(itemRemoteBean)) {
                return i;
            }
        }
        return ORIGIN_INDEX;
    }

    private int findPrevAvailableIndex(int startIndex) {
        int itemCount = filterAdapter.getItemCount();
        if (itemCount == 0) {
            return -1;
        }
        // Clamps the start to the last item so the list lookup stays in range.
        if (startIndex >= itemCount) {
            startIndex = itemCount - 1;
        }
        for (int i = startIndex; i >= 0; i--) {
            FilterItemRemoteBean itemRemoteBean = filterAdapter.getFilterList().get(i);
            if (FilterManager.getInstance().isFilterItemAvailable(itemRemoteBean)) {
                return i;
            }
        }
        return ORIGIN_INDEX;
    }

    /**
     * filterDataManager is assigned in initFilterData, so that call must come before setDataList
     * further down.
     */
    private void initView(Context context) {
        progressStore = FilterParamsManager.getInstance();
        LayoutInflater inflater = LayoutInflater.from(context);
        View filterLayout = inflater.inflate(R.layout.camera_filter_menu, this);
        filterRecycler = filterLayout.findViewById(R.id.filter_rv);
        filterIndicator = filterLayout.findViewById(R.id.filter_indicator);
        // Converts a group into its first list position. For example, with 4 face items and 3 food
        // items, GROUP_FOOD gives 1 + 4 = 5 and GROUP_VIEW gives 8. Unknown values fall through
        // default to the original position.
        filterIndicator.setFilterGroupSelectedListener(group -> {
            int pos;
            switch (group) {
                default:
                case CameraFilterIndicator.GROUP_NONE:
                    pos = ORIGIN_INDEX;
                    break;
                case CameraFilterIndicator.GROUP_FACE:
                    pos = FIRST_INDEX;
                    break;
                case CameraFilterIndicator.GROUP_FOOD:
                    pos = FIRST_INDEX + FilterManager.getInstance().getFaceFilterList().size();
                    break;
                case CameraFilterIndicator.GROUP_VIEW:
                    pos = FIRST_INDEX + FilterManager.getInstance().getFaceFilterList().size() + FilterManager.getInstance().getFoodFilterList().size();
                    break;
                case CameraFilterIndicator.GROUP_PET:
                    pos = FIRST_INDEX + FilterManager.getInstance().getFaceFilterList().size() + FilterManager.getInstance().getFoodFilterList().size() + FilterManager.getInstance().getLandscapeFilterList().size();
                    break;
                case  CameraFilterIndicator.GROUP_OTHER:
                    pos = FIRST_INDEX + FilterManager.getInstance().getFaceFilterList().size() + FilterManager.getInstance().getFoodFilterList().size() + FilterManager.getInstance().getLandscapeFilterList().size() + FilterManager.getInstance().getPetFilterList().size();
                    break;
            }
            // Set before scrolling so the idle scroll callback shows the group the user tapped.
            pendingCategory = group;
            setFilterPositionByCategory(pos);
        });
        seekBarGroup = filterLayout.findViewById(R.id.seek_bar_group);
        seekBar = filterLayout.findViewById(R.id.seek_bar);
        seekBarReset = filterLayout.findViewById(R.id.seek_bar_reset);
        seekBarReset.setOnClickListener(this);
        strengthText = filterLayout.findViewById(R.id.strength_tv);
        seekBar.setOnSeekBarChangeListener(seekBarListener);
        initFilterData();
        animateShowFace = PreferenceUtils.getInstance().getBoolean(PREF_ANIMATE_SHOW_FACE, true);
        restartDimTimer();

        filterAdapter = new FilterAdapter(getContext());
        filterAdapter.setOnFilterItemSelectListener(this);
        ZeroScrollOffsetLinearLayoutManager layoutManager = new ZeroScrollOffsetLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        layoutManager.setSpeedMultiple(0.5f);
        filterRecycler.setLayoutManager(layoutManager);
        filterRecycler.addItemDecoration(new GridEdgeSpacingDecoration(0, DisplayUtils.dp2px(15), 0, 0));
        filterRecycler.setAdapter(filterAdapter);
        filterAdapter.setDataList(filterDataManager.getFilterItemList());
        seekBarReset.setVisibility(View.GONE);
        filterRecycler.setVisibility(View.VISIBLE);
        filterRecycler.setOnScrollListener(filterScrollListener);
        filterRecycler.setOnFlingListener(filterFlingListener);
        if (filterAdapter.getSelectedPosition() > 0 && filterAdapter.getSelectedPosition() < 1){
            seekBarGroup.setVisibility(VISIBLE);
        }else {
            seekBarGroup.setVisibility(GONE);
        }
    }

    private void initFilterData() {
        filterDataManager = FilterManager.getInstance();
        filterDataManager.initAISceneAllList();
        filterDataManager.init(filterDataCallback);
    }

    /**
     * 根据当前位置在滤镜菜单lineview更新indicator
     */
    private void setFilterCategoryByPosition(int position) {
        if (null == filterAdapter.getFilterList() || filterAdapter.getItemCount() == 0) {
            return;
        }
        int dataSize = filterAdapter.getItemCount();
        // Position 0 (the original entry) and out-of-range positions leave the indicator
        // unchanged.
        if (position > 0 && position < dataSize) {
            FilterItemRemoteBean selectFilterResourceFile = filterAdapter.getFilterList().get(position);
            if (selectFilterResourceFile == null) {
                return;
            }
            if (pendingCategory >= 0) {
                // A pending tapped group takes priority once and is then cleared.
                filterIndicator.setSelectedGroup(pendingCategory);
                pendingCategory = -1;
            } else {
                // Otherwise the group comes from the item's subtype. An unknown subtype gives
                // GROUP_NONE, which setSelectedGroup ignores.
                int index = filterIndicator.getSelectGroupIdByName(selectFilterResourceFile.getSubType());
                filterIndicator.setSelectedGroup(index);
            }
        }
    }

    /**
     * 设置滤镜分类控制栏
     *
     * @param show 为 true 时隐藏分类栏
     */
    private void setFilterIndicator(boolean show) {
        if (show) {
            filterIndicator.setVisibility(GONE);
        } else {
            filterIndicator.setVisibility(VISIBLE);
        }
    }

    /**
     * 根据当前类别指示选择，在lineview上跳转到目标分类
     */
    private void setFilterPositionByCategory(final int group) {
        // The parameter named group receives a list position from the indicator listener, not a
        // group id. Positions outside the adapter's range are ignored.
        if (null == filterAdapter.getFilterList() || filterAdapter.getItemCount() == 0) {
            return;
        }
        int dataSize = filterAdapter.getItemCount();
        if (group < 0 || group >= dataSize) {
            return;
        }
        //如果是不使用滤镜
        if (group == ORIGIN_INDEX) {
            // The original entry is selected directly instead of scrolled to.
            filterAdapter.setSelectedFilter(ORIGIN_INDEX);
        } else {
            // Other positions are only scrolled into view; the selection does not change.
            filterRecycler.smoothScrollToPosition(group);
        }

    }

    /**
     * Each call cancels the earlier dim request, so the slider group dims to half opacity only
     * after 5 s with no new activity.
     */
    private void restartDimTimer() {
        seekBar.setAlpha(1F);
        uiHandler.removeCallbacks(dimSeekBarRunnable);
        uiHandler.postDelayed(dimSeekBarRunnable, 5000);
    }

    /**
     * 清除滤镜栏选中状态，使原图不被选中
     */
    public void clearSelectPosition() {
        // -1 means no position is selected, so no entry is highlighted, not even the original one.
        filterAdapter.setSelectPosition(-1);
    }

    /**
     * 滤镜栏rv第一个
     */
    public FilterItemRemoteBean getFirstFilterItem() {
        // Reads FilterManager's full list, not the adapter's current data, so the result does not
        // change after refreshFilterItemList(true).
        List<FilterItemRemoteBean> filterItemList = filterDataManager.getFilterItemList();
        if (null == filterItemList || filterItemList.size() == 0) {
            return null;
        } else {
            return filterItemList.get(0);
        }
    }

    public FilterItemRemoteBean getFirstFilterItemWithoutOrigin(){
        // Returns the first face filter, which the group offsets place at FIRST_INDEX in the full
        // list.
        List<FilterItemRemoteBean> filterItemList = filterDataManager.getFaceFilterList();
        if (null == filterItemList || filterItemList.size() == 0) {
            return null;
        } else {
            return filterItemList.get(0);
        }
    }

    public void onDestroy() {
        if (null != filterDataManager) {
            // Once unregistered, FilterManager updates no longer call refreshFilterItemList on
            // this view.
            filterDataManager.removeCallback(filterDataCallback);
        }
    }

    @Override
    public void onFilterItemSelected(FilterItemRemoteBean filterItem, int pos, boolean success, boolean checkGreySceneTag) {
        this.selectedItem = filterItem;
        restartDimTimer();
        if (filterMenuListener != null) {
            filterMenuListener.onFilterItemSelect(filterItem, success, checkGreySceneTag);
        }
        if (null != filterItem && pos != ORIGIN_INDEX) {
            seekBarGroup.setVisibility(VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the slider's space in the layout, so the list does
            // not shift.
            seekBarGroup.setVisibility(INVISIBLE);
        }
        // setProgress fires onProgressChanged only when the value actually changes. The explicit
        // onFilterProgress calls below make sure the listener still receives a strength when the
        // value stays the same.
        updateProgressStrength(progressStore.getFilterItemProgress(filterItem));
        if (filterMenuListener == null) {
            return;
        }
        if (pos == ORIGIN_INDEX) {
            filterMenuListener.onFilterProgress(DEFAULT_STRENGTH);
        } else {
            filterMenuListener.onFilterProgress(progressStore.getFilterItemProgress(filterItem));
        }
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Asked on every intercept check so that parents never take horizontal gestures away from
        // the list or slider.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * When show_origin is true, the view shows the face list with the original entry and hides the
     * indicator; when false, it shows the full list and the indicator. The indicator is toggled
     * even if the new list is empty, in which case the adapter keeps its old data.
     */
    public void refreshFilterItemList(boolean show_origin) {
        setFilterIndicator(show_origin);
        List<FilterItemRemoteBean> filterItems = show_origin ? filterDataManager.getFaceFilterListWithOrigin() : filterDataManager.getFilterItemList();
        if (filterItems == null || filterItems.size() == 0) {
            return;
        }
        LogUtils.e("FilterMenu", "filter_size = " + filterItems.size());
        if (filterAdapter != null) {
            filterAdapter.setDataList(filterItems);
        }
    }

    public void setFilterMenuListener(FilterMenuListener filterMenuListener) {
        this.filterMenuListener = filterMenuListener;
    }

    public void setSelectFilter(final int pos, boolean checkStrength) {
        // Negative positions are ignored. The scroll is posted to the main handler, so it runs on
        // a later UI-thread pass after the adapter's selection call.
        if (pos < 0) {
            return;
        }
        if (filterAdapter != null) {
            filterAdapter.setSelectedFilter(pos, checkStrength);
        }
        uiHandler.post(() -> filterRecycler.smoothScrollToPosition(pos));
    }

    public void setSelectedFilter(final int pos) {
        setSelectFilter(pos, true);
    }

    /**
     * Finds, but does not select, the next or previous available item, wrapping around at the
     * ends. With 10 items, a selection of 9 and next = true, the scan starts from 0. With a
     * selection of 0 and next = false, it starts from 9.
     */
    public void switchFilterOnFling(boolean next, final SelectFilterItemListener listener) {
        int selectPos = filterAdapter.getSelectedPosition();
        int targetPos;
        int itemCount = filterAdapter.getItemCount();
        if (itemCount == 0) {
            return;
        }
        if (next) {
            if (selectPos == itemCount - 1) {
                selectPos = 0;
            } else {
                selectPos++;
            }
            targetPos = findNextAvailableIndex(selectPos);
        } else {
            if (selectPos == 0) {
                selectPos = itemCount - 1;
            } else {
                selectPos--;
            }
            targetPos = findPrevAvailableIndex(selectPos);
        }
        // Skips the -1 that the search methods return for an empty list.
        if (targetPos < filterAdapter.getItemCount() && targetPos >= 0) {
            FilterItemRemoteBean fileItem = filterAdapter.getFilterList().get(targetPos);
            // 状态为 0 时图标取自 assets
            String mIconPath = fileItem.getStatus() == 0 ? RainbowFileUtil.getAssetUri(fileItem.getIcon()).toString() : fileItem.getIcon();
            if (listener != null) {
                listener.onSelectFilterItem(targetPos, mIconPath, fileItem);
            }
        }
    }

    /**
     * Restores full opacity and restarts the dim timer. setProgress then reaches onProgressChanged
     * if the value differs from the current one.
     */
    public void updateProgressStrength(int progress) {
        seekBarGroup.setAlpha(1F);
        restartDimTimer();
        seekBar.setProgress(progress);
    }

    public void updateProgressStrength() {
        // Uses selectedItem, which is null until the adapter has reported a selection.
        updateProgressStrength(progressStore.getFilterItemProgress(selectedItem));
    }

    public interface FilterMenuListener {
        void onFilterItemSelect(FilterItemRemoteBean filterItem, boolean success, boolean checkGreySceneTag);

        void onFilterProgress(float progress);
    }

    public interface SelectFilterItemListener {
        /**
         * mBmpPath receives the icon path string built in switchFilterOnFling.
         */
        void onSelectFilterItem(int pos, String mBmpPath, FilterItemRemoteBean itemRemoteBean);
    }
}
