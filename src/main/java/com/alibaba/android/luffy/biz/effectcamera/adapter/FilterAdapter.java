/*
 * Binds a list of filter items to RecyclerView rows and keeps track of one selected position. Each
 * row shows the item's icon, its name and an overlay for its download status. A tap on a row with
 * status 1 or 4 starts a download through FilterManager. A tap on a row with status 2 does
 * nothing. For any other status, the tap moves the selection, updates FilterParamsManager, calls
 * the listener and logs analytics. setSelectedFilter moves the selection from outside and reports
 * whether the move was exactly one step forward. The adapter owns one synchronized list:
 * setDataList refills it in place, and getFilterList hands out the same list.
 */
package com.alibaba.android.luffy.biz.effectcamera.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.effectcamera.data.LocalFilterData;
import com.alibaba.android.luffy.biz.effectcamera.utils.DownloadListener;
import com.alibaba.android.luffy.biz.effectcamera.utils.FilterManager;
import com.alibaba.android.luffy.biz.effectcamera.utils.FilterParamsManager;
import com.alibaba.android.luffy.biz.effectcamera.widget.FilterRecommendController;
import com.alibaba.android.rainbow_infrastructure.realm.bean.FilterItemRemoteBean;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder> {

    /**
     * Receives the chosen item and its index, whether the move counts as forward (isNext), and
     * whether the caller marked it as a tap (isClick).
     */
    public interface OnFilterItemSelectListener {
        void onFilterItemSelected(FilterItemRemoteBean bean, int position, boolean isNext, boolean isClick);
    }

    /**
     * Holds the child views of one filter_item_layout row, looked up once per holder, so that
     * binding does not search the view tree again.
     */
    public class FilterViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView filterIcon;
        View selectShade;
        TextView filterName;
        ImageView shade;
        ImageView newIcon;
        ImageView downloadIcon;
        ImageView retryIcon;
        ProgressBar progressBar;

        public FilterViewHolder (View itemView) {
            super(itemView);
            filterIcon = (SimpleDraweeView) itemView.findViewById(R.id.filter_icon);
            selectShade = itemView.findViewById(R.id.view_filter_select_shade);
            filterName = (TextView) itemView.findViewById(R.id.filter_name);
            shade = (ImageView) itemView.findViewById(R.id.view_filter_shade);
            newIcon = (ImageView) itemView.findViewById(R.id.icon_new_iv);
            downloadIcon = (ImageView) itemView.findViewById(R.id.icon_download_iv);
            retryIcon = (ImageView) itemView.findViewById(R.id.iv_filter_retry);
            progressBar = (ProgressBar) itemView.findViewById(R.id.download_progressBar);
        }
    }

    // 当前item的位置
    private int selectedPosition = -1;
    // 数据
    private List<FilterItemRemoteBean> filterList;
    /**
     * Null until setOnFilterItemSelectListener is called; every call site checks for null before
     * using it.
     */
    private OnFilterItemSelectListener listener;
    private Context context;

    public FilterAdapter(Context context) {
        // Wrapped with Collections.synchronizedList, so each single get, size or add runs under
        // the wrapper's lock. The field is assigned only here, so the list that callers get from
        // getFilterList stays the list the adapter uses.
        filterList = Collections.synchronizedList(new ArrayList<FilterItemRemoteBean>());
        this.context = context;
    }

    /**
     * Returns the live list, not a copy. Changes made through it trigger no notify call from this
     * adapter.
     */
    public List<FilterItemRemoteBean> getFilterList() {
        return filterList;
    }

    @Override
    public int getItemCount() {
        return filterList.size();
    }

    /**
     * Stays -1 until something sets a selection.
     */
    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * 是否下滑滑动
     * @param position 下一个位置
     */
    private boolean isNextSelection(int position) {
        // && binds tighter than ||, so this is true when position is exactly one past the current
        // selection, or when it wraps from the last index to 0. With 5 items: 2 to 3 is true, 2 to
        // 4 is false, 4 to 0 is true, and -1 to 0 is true through the first clause.
        if (selectedPosition < position && position - selectedPosition == 1 || (position == 0 && selectedPosition == filterList.size()-1)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Clears and refills the same list object instead of replacing it. A null argument loads the
     * built-in LocalFilterData.FILTERS; an empty list leaves the adapter with no rows.
     */
    public void setDataList(List<FilterItemRemoteBean> list) {
        filterList.clear();
        if (list == null) {
            Collections.addAll(filterList, LocalFilterData.FILTERS);
        }else{
            filterList.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void setOnFilterItemSelectListener(OnFilterItemSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Stores the index only. Unlike setSelectedFilter, it redraws no row, clears no new flag and
     * calls no listener.
     */
    public void setSelectPosition(int position) {
        this.selectedPosition = position;
    }

    /**
     * Passes isClick as true, so the listener sees this the same way as a tap.
     */
    public void setSelectedFilter(int position) {
        setSelectedFilter(position, true);
    }

    public void setSelectedFilter(int position, boolean isClick) {

        if (filterList == null || filterList.size() == 0) {
            return;
        }

        // Selecting the index that is already selected is ignored, so the listener fires only when
        // the selection really changes.
        if (selectedPosition == position) {
            return;
        }

        // Out-of-range indexes are dropped before any flag, row or listener is touched.
        if (position < 0 || position >= filterList.size()) {
            return;
        }

        FilterItemRemoteBean item = filterList.get(position);

        // Clears the new flag and saves the item through FilterManager, so the new badge stays
        // hidden on later binds.
        if (item.isNew()) {
            item.setNew(false);
            FilterManager.getInstance().updateFilterItemBean(item);
        }

        // Redraws the previously selected row so that its select shade is removed.
        notifyItemChanged(selectedPosition);

        // Must run before selectedPosition is overwritten, because isNextSelection compares
        // against the old value.
        boolean isNext = isNextSelection(position);

        selectedPosition = position;

        notifyItemChanged(selectedPosition);

        if (listener != null) {
            listener.onFilterItemSelected(filterList.get(position), position, isNext, isClick);
        }
    }

    @Override
    public void onBindViewHolder(final FilterViewHolder holder, final int position) {
        // The click handler below captures both bean and position, so a tap acts on the item as it
        // was when this row was bound.
        final FilterItemRemoteBean bean = filterList.get(position);

        holder.filterIcon.setImageURI(FilterRecommendController.getFilterUrl(bean));
        holder.filterName.setText(bean.getName());

        if (selectedPosition == position) {
            holder.selectShade.setVisibility(View.VISIBLE);
        } else {
            holder.selectShade.setVisibility(View.GONE);
        }

        // Status 1 shows the download icon, and status 2, which downloadStart sets, shows the
        // progress bar. Both put the shade over the icon and hide the retry and new icons.
        if (bean.getStatus() == 1 || bean.getStatus() == 2) {
            holder.downloadIcon.setVisibility(bean.getStatus() == 1 ? View.VISIBLE : View.GONE);
            holder.progressBar.setVisibility(bean.getStatus() == 1 ? View.GONE : View.VISIBLE);
            holder.shade.setVisibility(View.VISIBLE);
            holder.retryIcon.setVisibility(View.GONE);
            holder.newIcon.setVisibility(View.GONE);
        } else if (bean.getStatus() == 4){
            holder.downloadIcon.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
            holder.shade.setVisibility(View.VISIBLE);
            holder.retryIcon.setVisibility(View.VISIBLE);
            holder.newIcon.setVisibility(View.GONE);
        } else {
            holder.downloadIcon.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
            holder.shade.setVisibility(View.GONE);
            holder.retryIcon.setVisibility(View.GONE);
            if (bean.isNew()) {
                holder.newIcon.setVisibility(View.VISIBLE);
            } else {
                holder.newIcon.setVisibility(View.GONE);
            }
        }

        holder.filterIcon.setOnClickListener((View v) -> {

            if (selectedPosition == position) {
                return;
            }

            // A tap on status 1 or 4 starts a download instead of selecting; the selection happens
            // later, in downloadSuccess.
            if (bean.getStatus() == 1 || bean.getStatus() == 4) {
                //未下载或下载失败
                downloadFilter(bean, holder, position);

            } else if(bean.getStatus() == 2) {
                //正在下载
            } else {

                //已经下载完成
                if (bean.isNew()) {
                    bean.setNew(false);
                    FilterManager.getInstance().updateFilterItemBean(bean);
                }

                //处理点击事件
                boolean isNext = false; // 是否下滑滑动
                notifyItemChanged(selectedPosition);
                // Unlike isNextSelection, any tap at or after the current index counts as forward,
                // including jumps. From 1 to 4 gives true; from 3 to 0 gives false.
                if (selectedPosition <= position) {
                    isNext = true;
                }
                selectedPosition = position;
                notifyItemChanged(position);

                // FilterParamsManager is updated only when a listener is set.
                if (listener != null) {
                    //更新滤镜状态管理器中当前选中滤镜
                    FilterParamsManager.getInstance().setSelectFilterFormList(filterList.get(position));
                    //回调点击事件
                    listener.onFilterItemSelected(filterList.get(position),position, isNext, true);
                }

                // Each selection made by tap sends three analytics events: a plain select event, a
                // filter-use event with the name, and a page click carrying the name as a
                // parameter.
                AnalyticsTracker.onEvent(v.getContext(), "record_filterselect", null);
                AnalyticsTracker.onEventFilter(v.getContext(), "filter_use", filterList.get(position).getName());
                Map<String, String> params = new HashMap<>();
                params.put("filterName", filterList.get(position).getName());
                AnalyticsTracker.onUTPageClick("Page_LANFxCamera", "filter_use", params);
            }

        });

    }

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.filter_item_layout, parent, false);
        return new FilterViewHolder(itemView);
    }

    /**
     * Each callback moves onto the UI thread through the row's context, cast to Activity, before
     * it changes views or selection state. That cast requires the row to be hosted in an Activity.
     */
    private void downloadFilter(final FilterItemRemoteBean bean, final FilterViewHolder holder, final int position) {
        if(bean == null) {
            return ;
        }

        FilterManager.getInstance().downloadFilterItem(bean, false, new DownloadListener() {
            @Override
            public void downloadStart() {
                ((Activity) holder.filterIcon.getContext()).runOnUiThread(() -> {
                    // Status 2 makes later binds show the progress bar, and taps on the row are
                    // ignored until the download finishes.
                    bean.setStatus(2);
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.downloadIcon.setVisibility(View.GONE);
                });
            }

            @Override
            public void downloadSuccess() {
                ((Activity) holder.filterIcon.getContext()).runOnUiThread(() -> {
                    // Selects the downloaded item the way a tap does, using the same rule that
                    // at-or-after counts as forward.
                    holder.downloadIcon.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.GONE);

                    //处理点击事件
                    notifyItemChanged(selectedPosition);
                    boolean isNext = selectedPosition <= position;
                    selectedPosition = position;
                    notifyItemChanged(selectedPosition);
                    if (selectedPosition == position) {
                        if (listener != null) {
                            //更新滤镜状态管理器中当前选中滤镜
                            FilterParamsManager.getInstance().setSelectFilterFormList(filterList.get(position));
                            listener.onFilterItemSelected(bean, position, isNext, true);
                        }
                    }

                });
            }

            @Override
            public void downloadFailed() {
                ((Activity) holder.filterIcon.getContext()).runOnUiThread(() -> {
                    // Status 4 makes the next tap retry the download, and the next bind shows the
                    // retry icon in place of the download icon.
                    bean.setStatus(4);
                    holder.progressBar.setVisibility(View.GONE);
                    holder.downloadIcon.setVisibility(View.VISIBLE);
                });
            }
        });
    }
}
