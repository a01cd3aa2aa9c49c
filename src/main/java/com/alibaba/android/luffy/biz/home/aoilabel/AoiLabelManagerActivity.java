/*
 * Shows an editable grid of area labels: fixed and user-chosen home labels, then a sub-titled list
 * of visited ones, and returns the edited home list when the screen closes. onCreate builds the
 * grid, loads per-user cached lists into homeLabels and beenLabels, shows them, then asks the
 * presenter for fresh index and footprint data. Each presenter callback refills one list, and the
 * grid is rebuilt once both have arrived. displayLabels is rebuilt as homeLabels followed by
 * beenLabels, so display positions below homeLabels.size() are home entries; clicks, deletes and
 * drags keep the lists aligned. On back, changed lists are cached and, if labels changed, an
 * update is sent and the screen finishes from onUpdateAoiTabIndex.
 */
package com.alibaba.android.luffy.biz.home.aoilabel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.BaseActivity;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.map.AMapManager;
import com.alibaba.android.rainbow_data_remote.model.bean.AoiIndexBean;
import com.alibaba.android.rainbow_data_remote.tools.JsonParseUtil;
import com.alibaba.android.rainbow_infrastructure.realm.bean.KeyValueBean;
import com.alibaba.fastjson.JSON;
import com.alibaba.rainbow.commonui.DisplayUtils;
import com.alibaba.rainbow.commonui.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Route(path = "/rainbow/feed/aoi/label")
public class AoiLabelManagerActivity extends BaseActivity implements AoiTabView {

    /**
     * Matches the four rows addDefaultLabels puts at the head of homeLabels (one title plus three
     * labels); deduplication and the server update skip these indices.
     */
    private static final int HOME_FIXED_COUNT = 4;//主页固定显示的个数 时刻，全部，点击进入，当前位置
    /**
     * The single sub-title row at index 0 of beenLabels, skipped when deduplicating.
     */
    private static final int HEAD_TYPE_COUNT = 1;   //header类别的个数
    /**
     * Both cache keys get "_" plus the user id appended, so each user has separate stored lists.
     */
    private static final String HOME_CACHE_KEY = "aoi_index_home_cache";//主页显示的标签
    private static final String BEEN_CACHE_KEY = "aoi_index_been_cache";//去过的标签
    private static final int MAX_LABEL_COUNT = 60;   //主页标签的最大个数
    private static final int VIBRATE_MS = 70;
    private static final int TOP_OFFSET = DisplayUtils.dp2px(20);
    /**
     * Added to every measured label width, so it becomes spacing between labels in a row.
     */
    private static final int ITEM_GAP = DisplayUtils.dp2px(5);

    private RecyclerView recyclerView;
    private AoiLabelAdapter adapter;
    private ItemTouchHelper itemTouchHelper;
    private TextView operationText;

    private AoiTabPresenterImpl presenter;

    // item需要占的宽度
    private int contentWidth;
    /**
     * The grid has one span per pixel of content width, so a span size equals an item width in
     * pixels.
     */
    private int spanCount;

    private AoiLabelBean chosenBean;    //选择成功的一个标签
    private List<AoiLabelBean> displayLabels = Collections.synchronizedList(new ArrayList<AoiLabelBean>());  //需要显示的标签列表
    private List<AoiLabelBean> homeLabels = Collections.synchronizedList(new ArrayList<AoiLabelBean>());    //主页显示的标签列表
    private List<AoiLabelBean> beenLabels = Collections.synchronizedList(new ArrayList<AoiLabelBean>());   //最近的标签，需要和主页的足迹进行去重

    private boolean editMode = false;
    private boolean indexLoaded = false;  //主页数据是否下载下来
    private boolean footPrintLoaded = false;    //最近足迹是否下载下来
    /**
     * When true, back sends the new home list to the presenter instead of finishing at once.
     */
    private boolean labelsChanged = false;  //最终的列表是否有变化 拖动，新增，删除等


    @Override
    public void onBackPressed() {
        // True means an update request is in flight; the screen then finishes from
        // onUpdateAoiTabIndex, so the normal back handling is skipped.
        boolean needUpdate = saveChangesAndExit();
        if (!needUpdate) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aoi_label);
        bindListeners();
        computeItemWidth();
        createPresenter();
        initView();
        setupDragHelper();
        loadCache();
        requestTabData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.cancel();
        }
    }

    private void createPresenter() {
        presenter = new AoiTabPresenterImpl(this);
    }

    //可用的内容宽度：屏幕宽度减去左右边距
    private void computeItemWidth() {
        contentWidth = DisplayUtils.getScreenWidthPx() - DisplayUtils.dp2px(30);
    }

    @Override
    public void onUpdateAoiTabIndex(boolean success, String s) {
        //如果更新成功，将更新成功的标签返回
        if (success) {
            setResultData(s);
        } else {
            setResultData(null);
        }

        finish();
    }

    @Override
    public void showAoiTabFootPrint(List<AoiIndexBean> aoiIndexBeans) {
        beenLabels.clear();
        if (aoiIndexBeans != null && aoiIndexBeans.size() > 0) {
            beenLabels.add(new AoiLabelBean(AoiLabelBean.TYPE_TITLE_SUB, null, "点击添加到首页"));
            AoiIndexBean tmpIndexBean;
            for (int i = 0; i < aoiIndexBeans.size(); i++) {
                tmpIndexBean = aoiIndexBeans.get(i);
                beenLabels.add(new AoiLabelBean(AoiLabelBean.TYPE_LABEL_BEEN, tmpIndexBean.getAoiId(), tmpIndexBean.getAoiName()));
            }
        }

        footPrintLoaded = true;
        // Whichever of this and showAoiTabIndex arrives second resets both flags and refreshes, so
        // the grid redraws once per pair of responses.
        if (indexLoaded) {
            indexLoaded = false;
            footPrintLoaded = false;
            refreshList(false, true);
        }
    }

    @Override
    public void showAoiTabIndex(List<AoiIndexBean> aoiIndexBeans) {
        // homeLabels starts again with the four default rows, then each server label as a home
        // label; cached entries loaded earlier are discarded here.
        homeLabels.clear();
        addDefaultLabels();

        if (aoiIndexBeans != null && aoiIndexBeans.size() > 0) {
            AoiIndexBean tmpIndexBean;
            for (int i = 0; i < aoiIndexBeans.size(); i++) {
                tmpIndexBean = aoiIndexBeans.get(i);
                homeLabels.add(new AoiLabelBean(AoiLabelBean.TYPE_LABEL_HOME, tmpIndexBean.getAoiId(), tmpIndexBean.getAoiName()));
            }
        }

        indexLoaded = true;
        if (footPrintLoaded) {
            indexLoaded = false;
            footPrintLoaded = false;
            refreshList(false, true);
        }
    }

    private void bindListeners() {
        FrameLayout close = findViewById(R.id.iv_aoi_label_close);
        close.setOnClickListener((v) -> {
            onBackPressed();
        });

        operationText = findViewById(R.id.tv_aoi_label_operation);
        // Leaving edit mode hides delete buttons and reloads the whole list; entering it only
        // rebinds the current range so each row shows its delete button.
        operationText.setOnClickListener((v) -> {
            if (editMode) {
                editMode = false;
                adapter.setItemShowDeleteButton(false);
                adapter.refreshLabelList(displayLabels, true);
                operationText.setTextColor(getResources().getColor(R.color.common_text_color));
                operationText.setText(getResources().getString(R.string.aoi_label_title_edit));
            } else {
                editMode = true;
                adapter.setItemShowDeleteButton(true);
                adapter.notifyItemRangeChanged(0, displayLabels.size());
                operationText.setTextColor(getResources().getColor(R.color.contact_register_title_color));
                operationText.setText(getResources().getString(R.string.label_confirm));
            }
        });
    }

    private void initView() {
        findViewById(R.id.ll_aoi_label_root).setTranslationY(TOP_OFFSET);

        getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.black_alpha_50_color));

        recyclerView = findViewById(R.id.aoi_label_recycler);

        // Falls back to 100 spans when the width is zero, because GridLayoutManager needs a
        // positive span count.
        spanCount = contentWidth == 0 ? 100 : contentWidth;
        GridLayoutManager layoutManager = new GridLayoutManager(this, spanCount);
        // Each row takes as many spans as its pixel width, so labels flow left to right and wrap
        // when a row has too few spans left.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return getSpanSizeAt(position);
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        adapter = new AoiLabelAdapter(this);
        adapter.setListener(itemListener);
        recyclerView.setAdapter(adapter);
    }

    private void setupDragHelper() {
        itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public boolean isLongPressDragEnabled() {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {

            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                if (viewHolder instanceof AoiLabelAdapter.LabelViewHolder) {
                    AoiLabelAdapter.LabelViewHolder holder = (AoiLabelAdapter.LabelViewHolder) viewHolder;
                    holder.labelText.setActivated(false);
                    holder.labelText.setSelected(true);
                    adapter.refreshLabelList(displayLabels, false);
                }
            }

            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                    int dragFlags = ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN |
                            ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
                    return dragFlags;
                } else {
                    return 0;
                }
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder viewHolder1) {
                if (adapter == null) {
                    return false;
                }
                int fromPosition = viewHolder.getAdapterPosition();
                if (!adapter.isPositionCanClick(fromPosition)) {
                    return false;
                }

                int toPosition = viewHolder1.getAdapterPosition();

                if (toPosition >= displayLabels.size()) {
                    return false;
                }

                if (displayLabels.get(toPosition).getLabelType() == AoiLabelBean.TYPE_TITLE
                        || displayLabels.get(toPosition).getLabelType() == AoiLabelBean.TYPE_TITLE_SUB
                        || displayLabels.get(toPosition).getLabelType() == AoiLabelBean.TYPE_LABEL_BEEN) {
                    return false;
                }

                if (!adapter.isPositionCanClick(toPosition)) {
                    return false;
                }

                // Adjacent swaps shift the rows in between. Moving 5 to 8 swaps (5,6), (6,7),
                // (7,8). displayLabels and homeLabels are reordered together, and the save reads
                // home order from displayLabels.
                if (fromPosition < toPosition) {
                    for (int i = fromPosition; i < toPosition; i++) {
                        Collections.swap(displayLabels, i, i + 1);
                        Collections.swap(homeLabels, i, i + 1);
                    }
                } else {
                    for (int i = fromPosition; i > toPosition; i--) {
                        Collections.swap(displayLabels, i, i - 1);
                        Collections.swap(homeLabels, i, i - 1);
                    }
                }
                // Set so the next back press sends the new order to the server.
                adapter.notifyItemMoved(fromPosition, toPosition);
                labelsChanged = true;
                return true;
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                // At drag start the picked row is highlighted and the device vibrates for
                // VIBRATE_MS.
                if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof AoiLabelAdapter.LabelViewHolder) {
                    AoiLabelAdapter.LabelViewHolder holder = (AoiLabelAdapter.LabelViewHolder) viewHolder;
                    holder.labelText.setActivated(true);
                    holder.labelText.setSelected(true);
                    Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(VIBRATE_MS);
                }

                super.onSelectedChanged(viewHolder, actionState);
            }
        });

        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    //获取位置position对应的item需要占用的空格数，spanCount相当于总共有这么多个格子，该方法用于计算item要占据多少个格子，
    private int getSpanSizeAt(int position) {
        if (position < 0 || position > displayLabels.size() - 1) {
            return 0;
        }
        if (displayLabels.get(position).getLabelType() == AoiLabelBean.TYPE_TITLE || displayLabels.get(position).getLabelType() == AoiLabelBean.TYPE_TITLE_SUB) {
            return contentWidth;
        } else {
            return measureItemWidth(displayLabels.get(position).getAoiName(), displayLabels.get(position).getLabelType());
        }
    }

    //返回item的宽度
    private int measureItemWidth(String aoiName, int type) {
        if (TextUtils.isEmpty(aoiName)) {
            return 0;
        }

        int width = 0;
        width = DisplayUtils.getTextWidth(aoiName, 13);
        if (type == AoiLabelBean.TYPE_LABEL_BEEN) {
            width += DisplayUtils.dp2px(49);
        } else if (type == AoiLabelBean.TYPE_LABEL_CURRENT) {
            width += DisplayUtils.dp2px(47);
        } else {
            width += DisplayUtils.dp2px(33);
        }

        width += ITEM_GAP;
        return width;
    }

    private void addDefaultLabels() {

        String currentAoiId = AMapManager.getInstance().getAoiID();
        AMapManager.getInstance().getAoiName();

        homeLabels.add(new AoiLabelBean(AoiLabelBean.TYPE_TITLE, null, "点击进入"));

        homeLabels.add(new AoiLabelBean(AoiLabelBean.TYPE_LABEL_HOME, null, "好友时刻"));
        homeLabels.add(new AoiLabelBean(AoiLabelBean.TYPE_LABEL_HOME, null, "全部"));
        homeLabels.add(new AoiLabelBean(AoiLabelBean.TYPE_LABEL_CURRENT, currentAoiId, "当前围栏"));

    }

    private void requestTabData() {
        if (presenter != null) {
            presenter.getAoiTabIndex();
            // Each response arrives through showAoiTabIndex or showAoiTabFootPrint.
            presenter.getAoiTabFootPrint(System.currentTimeMillis());
        }
    }

    /**
     * Cached lists are shown at once with a forced refresh, before the network responses replace
     * them.
     */
    private void loadCache() {
        //读取往期手动设置的tag
        String manualAoiCache = KeyValueBean.getValue(HOME_CACHE_KEY + "_" + UserManager.getInstance().getUid());
        if (!TextUtils.isEmpty(manualAoiCache)) {
            homeLabels.addAll(JsonParseUtil.parserJsonArray(AoiLabelBean.class, manualAoiCache));
        }

        //读取往期的足迹
        String trackAoiCache = KeyValueBean.getValue(BEEN_CACHE_KEY + "_" + UserManager.getInstance().getUid());
        if (!TextUtils.isEmpty(trackAoiCache)) {
            beenLabels.addAll(JsonParseUtil.parserJsonArray(AoiLabelBean.class, trackAoiCache));
        }

        refreshList(true, true);
    }

    //是否达到最大标签数
    private boolean isReachMaxCount() {
        if (homeLabels == null || homeLabels.size() == 0) {
            return false;
        }

        int count = homeLabels.size() - 3;//总数需要减去系统标签
        if (count >= MAX_LABEL_COUNT) {
            return true;
        }

        return false;
    }

    /**
     * The bean extra is added only when a label was tapped; the name extra may be null.
     */
    private void setResultData(String updateAoiName) {
        //设置标签参数
        Intent intent = new Intent();
        if (chosenBean != null) {
            intent.putExtra("extra_index_current_aoi_id", chosenBean);
        }
        //设置围栏名字参数
        intent.putExtra("extra_index_current_aoi_name", updateAoiName);
        setResult(RESULT_OK, intent);
    }

    /**
     * Deduplicates first; unless forced, it skips the rebuild when both lists serialize to the
     * same JSON as their caches. Existing rows are reported removed before the rebuilt list is
     * handed to the adapter.
     */
    private void refreshList(boolean isForce, boolean withAnimation) {
        //第一步、
        //检测并清除主页列表中可能存在的足迹列表中的重复项
        removeDuplicateFootPrints();

        if (!isForce && !isAnyCacheChanged(homeLabels, beenLabels)) {
            //如果主页列表和足迹列表都没有变化，则直接返回
            return;
        }

        // 需要刷新列表的情况为：
        //1、isForce为true时  当刷新数据时
        //2、isAnyCacheChanged返回true  当更新数据、添加和删除以及拖动数据时需要及时刷新列表

        //第二步、
        int oldSize = displayLabels.size();
        displayLabels.clear();
        adapter.notifyItemRangeRemoved(0, oldSize);
        displayLabels.addAll(homeLabels);
        displayLabels.addAll(beenLabels);
        adapter.refreshLabelList(displayLabels, withAnimation);
    }

    /**
     * Returns true only when an update request was sent to the presenter.
     */
    private boolean saveChangesAndExit() {

        //第一步
        //保存列表到缓存中
        saveCacheIfChanged(HOME_CACHE_KEY);
        saveCacheIfChanged(BEEN_CACHE_KEY);

        if (presenter != null) {

            //第二步
            //如果首页有更新，则重新更新tab列表
            if (labelsChanged) {
                String tmpAoiListStr = "";
                // Only labels after the four fixed rows are sent, read from displayLabels so drag
                // order is kept; e.g. seven home entries send display indices 4 to 6. With four or
                // fewer, an empty string is sent.
                if (homeLabels.size() > HOME_FIXED_COUNT) {
                    List<AoiLabelBean> updateAoiList = displayLabels.subList(HOME_FIXED_COUNT, homeLabels.size());
                    tmpAoiListStr = JSON.toJSONString(updateAoiList);
                }

                presenter.updateAoiTabIndex(tmpAoiListStr);
                return true;
            }

            //如果点击了首页标签，则将该标签返回
            if (chosenBean != null) {
                // No change but a home label was tapped: the bean is returned with a null name,
                // and false lets back finish normally.
                setResultData(null);
            }
        }

        return false;
    }

    //判断列表是否发生变化，如果发生变化则保存到数据库中
    private void saveCacheIfChanged(String saveKey) {

        List<AoiLabelBean> saveList = new ArrayList<>();

        if (HOME_CACHE_KEY.equals(saveKey)) {
            if (homeLabels == null || homeLabels.size() == 0) {
                return;
            }

            if (displayLabels.size() == 0) {
                return;
            }

            //如果主页有变化，那么从展示列表displayLabels中获取新的主页列表
            int endIndex = homeLabels.size();
            if (endIndex > displayLabels.size()) {
                return;
            }
            saveList.addAll(displayLabels.subList(0, endIndex));
        } else {
            if (beenLabels == null || beenLabels.size() == 0) {
                return;
            }

            if (displayLabels.size() == 0) {
                return;
            }

            int index = homeLabels.size() + beenLabels.size();
            if (homeLabels.size() >= displayLabels.size()) {
                return;
            }

            if (index > displayLabels.size()) {
                return;
            }

            saveList.addAll(displayLabels.subList(homeLabels.size(), index));
        }

        if (!isCacheChanged(saveKey, saveList)) {
            return;
        }

        KeyValueBean.saveOrUpdate(saveKey + "_" + UserManager.getInstance().getUid(), JSON.toJSONString(saveList));
    }

    //判断主页和足迹列表是否有变化
    private boolean isAnyCacheChanged(List<AoiLabelBean> labels, List<AoiLabelBean> footprints) {
        return isCacheChanged(HOME_CACHE_KEY, labels) || isCacheChanged(BEEN_CACHE_KEY, footprints);
    }

    //每次刷新标签列表时，都要检查主页列表中是否存在与足迹列表相同的标签，如果存在，需要清除足迹列表中相应的项
    private void removeDuplicateFootPrints() {
        if (homeLabels == null || homeLabels.size() <= HOME_FIXED_COUNT || beenLabels == null || beenLabels.size() <= HEAD_TYPE_COUNT) {
            return;
        }

        for (int i = HOME_FIXED_COUNT; i < homeLabels.size(); i++) {
            AoiLabelBean labelBean = homeLabels.get(i);
            for (int j = HEAD_TYPE_COUNT; j < beenLabels.size(); j++) {
                AoiLabelBean footPrint = beenLabels.get(j);
                if (footPrint.getAoiId().equals(labelBean.getAoiId())) {
                    beenLabels.remove(footPrint);
                    break;
                }
            }
        }
    }

    //判断列表是否有改变
    private boolean isCacheChanged(String cacheKey, List<AoiLabelBean> compareLabels) {
        if (HOME_CACHE_KEY.equals(cacheKey)) {
            String homeCache = KeyValueBean.getValue(cacheKey + "_" + UserManager.getInstance().getUid());
            if (TextUtils.isEmpty(homeCache)) {
                return true;
            }

            String newCache = JSON.toJSONString(compareLabels);
            if (!homeCache.equals(newCache)) {
                return true;
            }
        } else {
            String beenCache = KeyValueBean.getValue(cacheKey + "_" + UserManager.getInstance().getUid());
            if (TextUtils.isEmpty(beenCache)) {
                return true;
            }

            String newCache = JSON.toJSONString(compareLabels);
            if (!beenCache.equals(newCache)) {
                return true;
            }
        }
        return false;
    }

    //接口回调监听器
    private AoiLabelAdapter.OnLabelClickListener itemListener = new AoiLabelAdapter.OnLabelClickListener() {

        @Override
        public void onItemClick(int position) {
            //第一步：获取到点击的数据模型
            AoiLabelBean aoiLabelBean = displayLabels.get(position);
            if (aoiLabelBean == null || !adapter.isPositionCanClick(position)) {
                return;
            }

            if (aoiLabelBean.getLabelType() == AoiLabelBean.TYPE_LABEL_HOME) {
                //第二步：如果是看首页标签被点击了，则返回活动主页，并刷新列表
                chosenBean = aoiLabelBean;
                // Goes through the normal back path, so if labels were also changed, the update is
                // sent first.
                onBackPressed();
            } else {
                //第三步：看大家的足迹被点击了，则添加到首页中
                if (isReachMaxCount()) {
                    //第3.1步：判断追加之后，个数是否达到了最大值
                    ToastUtils.show(AoiLabelManagerActivity.this, getResources().getString(R.string.aoi_label_item_max_count), Toast.LENGTH_SHORT);
                } else {
                    //第3.2步：没有超过最大个数值，则添加
                    //从足迹列表中删除对应标签数据
                    beenLabels.remove(aoiLabelBean);

                    //添加到首页
                    aoiLabelBean.setLabelType(AoiLabelBean.TYPE_LABEL_HOME);
                    // Appended at the end of the home section, just before the footprint section.
                    homeLabels.add(homeLabels.size(), aoiLabelBean);

                    //刷新列表
                    displayLabels.clear();
                    displayLabels.addAll(homeLabels);
                    displayLabels.addAll(beenLabels);
                    adapter.refreshLabelList(displayLabels, false);
                    adapter.notifyItemRemoved(position);
                    adapter.notifyItemInserted(homeLabels.size() - 1);
                    labelsChanged = true;
                }
            }
        }

        @Override
        public void onItemDelete(int position) {
            if (displayLabels.get(position).getLabelType() != AoiLabelBean.TYPE_LABEL_HOME ||
                    !adapter.isPositionCanClick(position)) {
                return;
            }

            //防止数组下标超限出现的crash
            if (position > (homeLabels.size() - 1)) {
                return;
            }

            AoiLabelBean bean = displayLabels.get(position);
            // The bean moves to index 1 of beenLabels, just after the sub-title, which is created
            // first if the visited list is empty.
            bean.setLabelType(AoiLabelBean.TYPE_LABEL_BEEN);

            //从首页中删除对应标签
            homeLabels.remove(position);

            //列表头部插入一个新的标签
            if (beenLabels.isEmpty()) {
                beenLabels.add(new AoiLabelBean(AoiLabelBean.TYPE_TITLE_SUB, null, "点击添加到首页"));
            }
            beenLabels.add(1, bean);
            displayLabels.clear();
            displayLabels.addAll(homeLabels);
            displayLabels.addAll(beenLabels);
            adapter.refreshLabelList(displayLabels, false);
            adapter.notifyItemRemoved(position);
            // After removal the sub-title sits at display index homeLabels.size(), so the moved
            // label appears right after it.
            adapter.notifyItemInserted((homeLabels.size()) + 1);
            labelsChanged = true;
        }

        @Override
        public void onItemLongClick(int position, AoiLabelAdapter.LabelViewHolder holder) {
            if (adapter.getItemViewType(position) == AoiLabelBean.TYPE_TITLE
                    || adapter.getItemViewType(position) == AoiLabelBean.TYPE_TITLE_SUB || adapter.getItemViewType(position) == AoiLabelBean.TYPE_LABEL_BEEN) {
                return;
            }
            if (adapter.isPositionCanClick(position) && editMode) {
                itemTouchHelper.startDrag(holder);
            }
            if (!editMode) {
                editMode = true;
                adapter.setItemShowDeleteButton(true);
                adapter.notifyItemRangeChanged(0, displayLabels.size());
                operationText.setTextColor(getResources().getColor(R.color.contact_register_title_color));
                operationText.setText(getResources().getString(R.string.label_confirm));
            }
        }
    };

}
