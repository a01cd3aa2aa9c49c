/*
 * Shows a horizontal menu of makeup effects. Adapter position 0 is a fixed "original" entry, and
 * each later position is one item from MakeupManager. The manager's update callback refills
 * makeupItems, and adapter position p maps to list index p-1. Tapping an item selects it at once
 * when its status is 3. Otherwise it starts a download and selects the item on success only if it
 * is still the most recently clicked row. Selection lives in selectedPosition and clickedPosition,
 * both adapter positions, and this view's notifyDataSetChanged posts every refresh to the main
 * thread.
 */
package com.alibaba.android.luffy.biz.effectcamera.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.effectcamera.utils.FilterDataCallbacks;
import com.alibaba.android.luffy.biz.effectcamera.utils.MakeupManager;
import com.alibaba.android.luffy.tools.OssImageUrlBuilder;
import com.alibaba.android.luffy.widget.ZeroScrollOffsetLinearLayoutManager;
import com.alibaba.android.rainbow_infrastructure.realm.bean.MakeupItemBean;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * 美妆菜单View
 */
public class BeautyMakeupMenu extends RecyclerView {
    private static final String TAG = "BeautyMakeupMenu";

    /**
     * getItemViewType returns ORIGIN only for position 0 and ITEM for every other position.
     */
    private static final int VIEW_TYPE_ORIGIN = 0;// 顶部原始按钮
    private static final int VIEW_TYPE_ITEM   = 1;// 美妆item

    /**
     * Singleton set in the constructor; it holds makeupUpdateCallback until onDestroy removes it.
     */
    private MakeupManager makeupManager;
    private MakeupAdapter     adapter;
    //显示的美妆列表，注意：此列表中的下标跟RecyclerView的position不一样
    private List<MakeupItemBean> makeupItems = new ArrayList<>();

    /**
     * Both fields hold adapter positions, not list indexes. A selectedPosition of 0 matches no
     * item row, so no highlight shows.
     */
    private int selectedPosition = 0;// 选中效果的position
    /**
     * Records the latest tap so that a download finishing late does not override a newer choice;
     * see onDownloadMakeupSuccess.
     */
    private int clickedPosition  = -1;// 最近点击的效果的position, -1则没有

    /**
     * Lets notifyDataSetChanged be called from any thread, and runs the delayed scroll in
     * selectItemByAutoRecommend.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Passed to MakeupManager.downloadMakeupItem; the implementation in onMakeupItemClick moves
     * each step onto the UI thread with runOnUiThread before touching views.
     */
    public interface DownloadCallback {
        // 下载开始
        void onDownloadMakeupStart();
        // 下载成功
        void onDownloadMakeupSuccess(MakeupItemBean bean);
        // 下载失败
        void onDownloadMakeupFailed();
    }

    // 美妆item选中回调
    public interface MakeupSelectListener {
        /**
         * 美妆选中回调
         *
         * @param bean      美妆实体，如果为空则表示取消选中美妆
         * @param index     选中的美妆下标
         * @param isDefault 是否默认显示的效果
         */
        void onMakeupItemSelect(MakeupItemBean bean, int index, boolean isDefault);
    }

    private MakeupSelectListener onMakeupItemSelectListener;// 选中监听

    /**
     * Only registers with the manager here; the adapter and layout manager are created later in
     * onFinishInflate.
     */
    public BeautyMakeupMenu(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initManager();
    }

    // 初始化 MakeupManager
    private void initManager() {
        makeupManager = MakeupManager.getInstance();
        makeupManager.init(makeupUpdateCallback);
    }

    /**
     * Called by MakeupManager when its data changes. It only reloads the list, so the adapter
     * stays unaware until notifyDataSetChanged runs.
     */
    private FilterDataCallbacks.MakeupUpdateCallback makeupUpdateCallback = () -> loadMakeupItems();

    /**
     * The list is cleared first, so a null or empty result leaves only the original entry after
     * the next refresh.
     */
    private void loadMakeupItems() {
        makeupItems.clear();
        List<MakeupItemBean> list = makeupManager.getMakeupItemList();
        if (list == null || list.size() == 0) {
            return;
        }
        makeupItems.addAll(list);
    }

    /**
     * Does nothing before onFinishInflate has created the adapter.
     */
    public void notifyDataSetChanged() {
        if (adapter != null) {
            mainHandler.post(() -> {
                adapter.notifyDataSetChanged();
            });
        }
    }

    /**
     * Without this call the singleton keeps the callback, and through it this view, after the host
     * is gone.
     */
    public void onDestroy() {
        if (makeupManager != null) {
            makeupManager.removeCallback(makeupUpdateCallback);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        adapter = new MakeupAdapter();
        setAdapter(adapter);
        ZeroScrollOffsetLinearLayoutManager layoutManager = new ZeroScrollOffsetLinearLayoutManager(getContext(), HORIZONTAL, false);
        layoutManager.setSpeedMultiple(0.5f);
        setLayoutManager(layoutManager);
    }

    private class OriginViewHolder extends ViewHolder {
        public OriginViewHolder(View view) {
            super(view);
            // Reports a null bean with index 0 and moves the highlight off every item.
            // clickedPosition is not reset, so a download still running for the last clicked row
            // will select it when it finishes.
            view.setOnClickListener(v -> {
                // 点击原效果
                if (onMakeupItemSelectListener != null) {
                    onMakeupItemSelectListener.onMakeupItemSelect(null, 0, false);
                }
                selectedPosition = 0;
                notifyDataSetChanged();
            });
        }
    }

    private class MakeupViewHolder extends ViewHolder {
        private SimpleDraweeView iconView;
        private TextView         nameView;
        private View             selectShadeView;
        private View             nameBgView;
        private ImageView        downloadIcon;
        private ProgressBar      downloadProgress;

        // 对应RecyclerView的position
        private int position;

        public MakeupViewHolder(View view) {
            super(view);
            iconView = view.findViewById(R.id.iv_makeup_icon);
            nameView = view.findViewById(R.id.tv_makeup_name);
            selectShadeView = view.findViewById(R.id.view_makeup_select_shade);
            nameBgView = view.findViewById(R.id.view_name_bg_color);
            downloadIcon = view.findViewById(R.id.iv_makeup_download_iv);
            downloadProgress = view.findViewById(R.id.makeup_download_progressBar);
            view.setOnClickListener(v -> {
                // Item rows occupy positions 1 to size. For example, with 3 items, positions 1, 2
                // and 3 map to indexes 0, 1 and 2. Any other value is ignored rather than indexing
                // out of range.
                if (position < 1 || position > makeupItems.size()) {
                    return;
                }
                int index = toDataIndex(position);
                MakeupItemBean bean = makeupItems.get(index);
                if (bean == null) {
                    return;
                }

                onMakeupItemClick(iconView.getContext(), bean, position, downloadIcon, downloadProgress, false);
            });
        }
    }

    private class MakeupAdapter extends Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return VIEW_TYPE_ORIGIN;
            }
            else {
                return VIEW_TYPE_ITEM;
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ViewHolder viewHolder;
            if (viewType == VIEW_TYPE_ORIGIN) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.makeup_origin_item_layout, parent, false);
                viewHolder = new OriginViewHolder(view);
            }
            else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.makeup_item_layout, parent, false);
                viewHolder = new MakeupViewHolder(view);
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (getItemViewType(position) == VIEW_TYPE_ITEM) {
                // A null bean returns early, so a recycled holder keeps its previous row's
                // contents and position.
                MakeupItemBean bean = makeupItems.get(toDataIndex(position));
                if (bean == null) {
                    return;
                }
                MakeupViewHolder h = (MakeupViewHolder)holder;
                // Requests a 162-pixel thumbnail of the item icon.
                h.iconView.setImageURI(OssImageUrlBuilder.getThumbnailUrl(bean.getIcon(), 162, false));
                h.nameView.setText(bean.getName());
                h.position = position;
                // A drawable is fetched on every bind. When bgcolor is empty, nameBgView keeps
                // whatever background it already had. If parsing fails, the exception is printed
                // and the drawable is applied with its current color.
                GradientDrawable drawable = (GradientDrawable)getResources().getDrawable(R.drawable.bg_makeup_item_bottom);
                String bgcolor = bean.getNameBgcolor();
                if (drawable != null && !TextUtils.isEmpty(bgcolor)) {
                    // 避免修改颜色时影响共享同一资源的其他item
                    drawable = (GradientDrawable)drawable.mutate();
                    try {
                        drawable.setColor(Color.parseColor(bgcolor));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    h.nameBgView.setBackground(drawable);
                }
                // Only the row whose position equals selectedPosition shows the shade; every other
                // row hides it.
                if (selectedPosition == position) {
                    h.selectShadeView.setVisibility(View.VISIBLE);
                }
                else {
                    h.selectShadeView.setVisibility(View.GONE);
                }

                // Only statuses 3 and 2 are told apart; any other value shows the row as needing a
                // download.
                if (bean.getStatus() == 3) {
                    //美妆动画的本地已存在
                    h.downloadIcon.setVisibility(View.GONE);
                    h.downloadProgress.setVisibility(View.GONE);
                }
                else if (bean.getStatus() == 2) {
                    //美妆动画的正在下载中
                    h.downloadIcon.setVisibility(View.VISIBLE);
                    h.downloadProgress.setVisibility(View.VISIBLE);
                }
                else {
                    //美妆动画的需要远程下载
                    h.downloadIcon.setVisibility(View.VISIBLE);
                    h.downloadProgress.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public int getItemCount() {
            // The extra slot is the original entry at position 0.
            return makeupItems.size() + 1;
        }
    }

    //点击美妆item
    public void onMakeupItemClick(Context context, MakeupItemBean bean, int index, ImageView download_icon, ProgressBar download_progressBar, boolean isDefault) {

        // itemIndex is the list index reported to the listener, while index stays an adapter
        // position for the selection fields.
        final int itemIndex = toDataIndex(index);

        // Set before branching, so tapping another row during a download changes it. The older
        // download then only updates its own icons and skips selection.
        clickedPosition = index;

        // Status 3 needs no download, so the item is reported and highlighted immediately.
        if (bean.getStatus() == 3) {
            //美妆动画的本地已存在
            if (onMakeupItemSelectListener != null) {
                onMakeupItemSelectListener.onMakeupItemSelect(bean, itemIndex, isDefault);
            }
            selectedPosition = index;
            notifyDataSetChanged();
        }
        else {
            //删除本地数据库中该美妆的new标记
            MakeupManager.getInstance().deleteMakeupItemNewFromDB(bean.getId());

            //美妆动画的不存在,需要去远程下载
            MakeupManager.getInstance().downloadMakeupItem(bean, new DownloadCallback() {
                @Override
                public void onDownloadMakeupStart() {
                    // Precondition: context must be an Activity, because each callback casts it in
                    // order to reach the UI thread.
                    LogUtils.error(TAG, "onDownloadMakeupStart");
                    ((Activity)context).runOnUiThread(() -> {
                        bean.setStatus(1);
                        if (download_icon != null) {
                            download_icon.setVisibility(View.GONE);
                        }
                        if (download_progressBar != null) {
                            download_progressBar.setVisibility(View.VISIBLE);
                        }
                    });
                }

                @Override
                public void onDownloadMakeupSuccess(MakeupItemBean bean) {
                    LogUtils.error(TAG, "onDownloadMakeupSuccess bean = " + bean);
                    ((Activity)context).runOnUiThread(() -> {
                        if (download_icon != null) {
                            download_icon.setVisibility(View.GONE);
                        }
                        if (download_progressBar != null) {
                            download_progressBar.setVisibility(View.GONE);
                        }
                        // The callback's bean parameter shadows the clicked bean, so the listener
                        // receives the bean passed back by the download.
                        if (index == clickedPosition) {
                            if (onMakeupItemSelectListener != null) {
                                onMakeupItemSelectListener.onMakeupItemSelect(bean, itemIndex, isDefault);
                            }
                            selectedPosition = index;
                            notifyDataSetChanged();
                        }
                    });
                }

                @Override
                public void onDownloadMakeupFailed() {
                    LogUtils.error(TAG, "onDownloadMakeupFailed");
                    ((Activity)context).runOnUiThread(() -> {
                        // The download icon is shown again and the progress bar hidden, so the row
                        // can be tapped to retry.
                        bean.setStatus(1);
                        if (download_icon != null) {
                            download_icon.setVisibility(View.VISIBLE);
                        }
                        if (download_progressBar != null) {
                            download_progressBar.setVisibility(View.GONE);
                        }
                    });

                }
            });
        }
    }

    /**
     * 清除当前选中项
     */
    public void resetItemSelected() {
        // Clearing clickedPosition as well means a download still in flight will not select its
        // item when it finishes.
        clickedPosition = -1;
        selectedPosition = 0;
        notifyDataSetChanged();
    }

    /**
     * 自动推荐美妆时, 延迟滚动到推荐美妆的位置
     */
    public void selectItemByAutoRecommend(MakeupItemBean makeupItemBean) {
        // The bean is found with indexOf, so it must equal an entry in makeupItems; otherwise
        // nothing happens.
        if (makeupItemBean == null || makeupItems == null || makeupItems.size() == 0) return;
        int recommendIndex = makeupItems.indexOf(makeupItemBean);
        // Converts the list index to an adapter position; for example, index 2 becomes position 3.
        int recommendPosition = recommendIndex + 1;
        // Scrolls only when a listener is set. It changes neither selectedPosition nor
        // clickedPosition.
        if (recommendIndex >= 0 && onMakeupItemSelectListener != null) {
            // Runs 800 ms later on the main thread.
            mainHandler.postDelayed(() -> {
                smoothScrollToPosition(recommendPosition);
            }, 800);
        }
    }

    public void setOnMakeupItemClick(MakeupSelectListener listener) {
        onMakeupItemSelectListener = listener;
    }

    /**
     * 从列表position到数据下标转换
     */
    private int toDataIndex(int pos) {
        // 数据下标比列表下标小1
        return pos - 1;
    }
}
