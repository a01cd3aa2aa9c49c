/*
 * Shows sticker items in a RecyclerView and tracks one selection, both as a list position
 * (selectedPosition) and as an item id (selectedFodderId); binding draws the border by comparing
 * ids. A click on an item with status 0 or 3 starts a download through StickerManager, and its
 * success callback selects the item. A click on status 1 selects it at once. selectItem moves or
 * clears the selection, sends analytics events and tells the ItemSelectListener. The refresh
 * methods let outside code replace the list or re-sync the selection by id.
 */
package com.alibaba.android.luffy.biz.effectcamera.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.effectcamera.utils.StickerManager;
import com.alibaba.android.luffy.tools.ActivityStack;
import com.alibaba.android.rainbow_infrastructure.realm.bean.FodderItemBean;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;
import com.alibaba.rainbow.commonui.DisplayUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> {
    /**
     * Owned by the adapter; the refresh methods copy into it instead of replacing it. getDataList
     * hands out this live list, so outside edits bypass the notify calls.
     */
    private List<FodderItemBean> dataList;

    /**
     * Starts at 0, and 0 is also where selectItem resets to. The listener gets a null item for
     * position 0. It is -1 after refreshCurrentFodderItem receives a new id.
     */
    private int selectedPosition = 0;
    private long categoryId;
    /**
     * Set to the clicked layout position on each click and set back to -1 when a download fails.
     */
    int clickedPosition = -1;

    /**
     * -1 when no item is chosen by id. onBindViewHolder compares it with each item's id to draw
     * the border.
     */
    private long selectedFodderId = -1;

    private ItemSelectListener itemSelectListener;
    DownloadListener downloadListener;

    public StickerAdapter() {
        this.dataList = new ArrayList<>();
    }

    public void addData(FodderItemBean item, int position) {
        // position must lie in 0..size, or List.add throws IndexOutOfBoundsException.
        dataList.add(position, item);
        notifyItemInserted(position);
    }

    private boolean isInLastRow(int position) {
        // Rows are taken as five cells wide. With 12 items the last index is 11, in row 11/5 = 2.
        // Position 10 (row 2) is in the last row and position 9 (row 1) is not. onBindViewHolder
        // gives last-row cells a 60dp bottom margin.
        return position / 5 == (getItemCount() - 1) / 5;
    }

    public List<FodderItemBean> getDataList() {
        return dataList;
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public FodderItemBean getSelectedItem() {
        // Gives null when selectedPosition is -1, and also when the index is out of range, because
        // the exception is caught and printed.
        try {
            if (selectedPosition != -1) {
                return dataList.get(selectedPosition);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return null;
    }

    public void insertData(FodderItemBean item, int position) {
        dataList.add(position, item);
        notifyItemInserted(position);
    }

    public void refreshCurrentFodderItem(long fodderId) {
        // The position of a new id is not known here, so the selection is set to -1 and every cell
        // is rebound; the borders then follow from the id comparison. The same id only rebinds the
        // current position.
        if (fodderId != selectedFodderId) {
            selectedPosition = -1;
            selectedFodderId = fodderId;
            notifyDataSetChanged();
            return;
        }
        selectedFodderId = fodderId;
        notifyItemChanged(selectedPosition);
    }

    public void refreshData(List<FodderItemBean> dataList) {
        this.dataList.clear();
        // A null list leaves the adapter empty.
        if (dataList != null) {
            this.dataList.addAll(dataList);
        }
        notifyDataSetChanged();
    }

    public void refreshDataByPosition(List<FodderItemBean> dataList, int position) {
        this.dataList.clear();
        if (dataList != null) {
            this.dataList.addAll(dataList);
        }
        // A positive position rebinds only that cell even though the whole list was replaced; 0 or
        // a negative value rebinds everything.
        if (position > 0) {
            notifyItemChanged(position);
        } else {
            notifyDataSetChanged();
        }

    }

    public void refreshSelectFodderItem(long fodderId) {
        if (dataList == null || dataList.size() == 0) {
            return;
        }
        // Rebinds the old cell first so its border is cleared. If no item has the id,
        // selectedPosition keeps its old value, but the id is still stored.
        notifyItemChanged(selectedPosition);
        for (int i = 0; i < dataList.size(); i++) {
            FodderItemBean item = dataList.get(i);
            if (item != null && fodderId == item.getId()) {
                this.selectedPosition = i;
                break;
            }
        }
        selectedFodderId = fodderId;
        notifyItemChanged(selectedPosition);
    }

    final void selectItem(Context context, final StickerViewHolder holder, FodderItemBean item, int position) {
        holder.downloadProgress.setVisibility(View.GONE);
        // The first branch runs only when both the position and the id differ from the current
        // selection. An item with id -2 does not move the selection here, but its use is still
        // reported.
        if (selectedPosition != position && selectedFodderId != item.getId()) {
            if (item.getId() != -2) {
                selectedFodderId = item.getId();
                notifyItemChanged(selectedPosition);
                selectedPosition = position;
                notifyItemChanged(selectedPosition);
            }
            if (ActivityStack.getInstance().getTopActivity() != null) {
                AnalyticsTracker.onEventPaster(ActivityStack.getInstance().getTopActivity(), "paster_use", item.getId() + "_" + item.getName());
            }
            Map<String, String> options = new HashMap<>();
            options.put("stickerName", item.getId() + "_" + item.getName());
            AnalyticsTracker.onUTPageClick("Page_LANFxCamera", "paster_use", options);
        } else {
            // Otherwise the tap hits the current selection, and the selection is reset to position
            // 0 with id -1. For example, with position 3 and id 7 selected, tapping position 3
            // rebinds 3 and 0 and then reports (0, null) to the listener. Tapping the selected
            // position when its id is -2 changes nothing.
            if (selectedPosition == position && item.getId() == -2) {
                // do nothing when the current position is clicked again and the item id is -2
            } else {
                notifyItemChanged(selectedPosition);
                selectedPosition = 0;
                notifyItemChanged(selectedPosition);
                selectedFodderId = -1;
                position = selectedPosition;
            }
        }
        if (itemSelectListener != null) {
            // The bounds check runs only when a listener is set. When it fails, the method returns
            // before the record_fxselect event.
            if (position < 0 || position >= dataList.size()) {
                return;
            }
            itemSelectListener.onItemSelected(position,
                    position > 0 ? dataList.get(position) : null);
        }
        AnalyticsTracker.onEvent(context, "record_fxselect", null);
    }

    public void setOnDownloadListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    public void setOnItemSelectListener(ItemSelectListener selectListener) {
        itemSelectListener = selectListener;
    }

    public interface DownloadListener {
        void onDownloadComplete(FodderItemBean item, int position);
    }

    public interface ItemSelectListener {
        void onItemSelected(int position, FodderItemBean item);
    }

    @Override
    public void onBindViewHolder(@NonNull final StickerViewHolder holder, final int position) {
        ((RecyclerView.LayoutParams) holder.rootView.getLayoutParams()).bottomMargin = isInLastRow(position) ? DisplayUtils.dp2px(60.0F) : 0;
        // In the all-stickers category with exactly two items, every cell is made INVISIBLE, so it
        // keeps its space but shows nothing.
        if (categoryId == StickerManager.ALL_CATEGORY_ID && dataList.size() == 2) {
            holder.rootView.setVisibility(View.INVISIBLE);
            return;
        }
        holder.rootView.setVisibility(View.VISIBLE);
        holder.iconView.setImageURI(dataList.get(position).getIcon());
        final FodderItemBean item = dataList.get(position);
        if (StickerManager.getInstance().isStickerItemHasNew(dataList.get(position).getId()))
            holder.newBadge.setVisibility(View.VISIBLE);
        else
            holder.newBadge.setVisibility(View.GONE);

        // A cell selected by id shows the border and hides both download indicators. An id of -2
        // never gets a border.
        if (selectedFodderId == item.getId() && selectedFodderId != -2) {
            holder.downloadProgress.setVisibility(View.GONE);
            holder.downloadIcon.setVisibility(View.GONE);
            holder.borderView.setVisibility(View.VISIBLE);
        } else {
            holder.downloadProgress.setVisibility(View.GONE);
            holder.borderView.setVisibility(View.GONE);
            // Status 1 shows no indicator, status 2 shows the icon and the progress bar, and any
            // other status shows only the icon.
            if (item.getStatus() == 1) {
                holder.downloadProgress.setVisibility(View.GONE);
                holder.downloadIcon.setVisibility(View.GONE);
            } else if (item.getStatus() == 2) {
                holder.downloadIcon.setVisibility(View.VISIBLE);
                holder.downloadProgress.setVisibility(View.VISIBLE);
            } else {
                holder.downloadIcon.setVisibility(View.VISIBLE);
                holder.downloadProgress.setVisibility(View.GONE);
            }
        }

        // The lambda and the download callbacks use the holder captured at bind time and the
        // position the holder has when it is clicked.
        // Downloads report on their own thread, so the callbacks hand their view work to the UI
        // thread (the cells' context is the camera Activity, as in FilterAdapter).
        holder.rootView.setOnClickListener(v -> {
            // Read at click time, because the position bound here can be out of date after inserts
            // or removals.
            final int clickPosition = holder.getLayoutPosition();
            clickedPosition = clickPosition;
            // Status 0 or 3 downloads, status 1 selects, and a click on any other status does
            // nothing.
            if (item.getStatus() == 0
                    || item.getStatus() == 3) {
                holder.newBadge.setVisibility(View.GONE);
                AnalyticsTracker.onEvent(v.getContext(), "record_fxdownload", null);
                StickerManager.getInstance().downloadStickerItem(item, false, new com.alibaba.android.luffy.biz.effectcamera.utils.DownloadListener() {
                    @Override
                    public void downloadStart() {
                        ((Activity) v.getContext()).runOnUiThread(() -> {
                            holder.downloadProgress.setVisibility(View.VISIBLE);
                            holder.downloadIcon.setVisibility(View.VISIBLE);
                        });
                    }

                    @Override
                    public void downloadSuccess() {
                        ((Activity) v.getContext()).runOnUiThread(() -> {
                            // Clearing the id makes the id half of selectItem's check differ, so
                            // the new item is selected rather than toggled off, unless
                            // selectedPosition already equals clickPosition.
                            selectedFodderId = -1;
                            selectItem(v.getContext(), holder, item, clickPosition);
                            if (item.getId() != -2) {
                                holder.downloadIcon.setVisibility(View.GONE);
                            }
                            // Rebinds the cell so onBindViewHolder redraws it from the item's
                            // current status and selection.
                            notifyItemChanged(clickPosition);
                            if (downloadListener != null) {
                                downloadListener.onDownloadComplete(item, clickPosition);
                            }
                        });
                    }

                    @Override
                    public void downloadFailed() {
                        ((Activity) v.getContext()).runOnUiThread(() -> {
                            clickedPosition = -1;
                            holder.downloadProgress.setVisibility(View.GONE);
                            holder.downloadIcon.setVisibility(View.VISIBLE);
                        });
                    }
                });
            } else if (item.getStatus() == 1) {
                selectItem(v.getContext(), holder, item, clickPosition);
            }
        });
    }

    @NonNull
    @Override
    public StickerViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // The cell is inflated against the parent with attachToRoot false, which gives it the
        // RecyclerView.LayoutParams that onBindViewHolder casts to.
        View rootView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.sticker_item_layout, viewGroup,
                false);
        return new StickerViewHolder(rootView);
    }


    public class StickerViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        SimpleDraweeView iconView;
        ImageView borderView;
        ImageView downloadIcon;
        ImageView newBadge;
        ProgressBar downloadProgress;

        public StickerViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            iconView = (SimpleDraweeView) itemView.findViewById(R.id.resource_icon_dv);
            borderView = (ImageView) itemView.findViewById(R.id.border);
            downloadIcon = (ImageView) itemView.findViewById(R.id.icon_download_iv);
            newBadge = (ImageView) itemView.findViewById(R.id.icon_new_iv);
            downloadProgress = (ProgressBar) itemView.findViewById(R.id.download_progressBar);
        }
    }

    public void addData(List<FodderItemBean> data) {
        // Appends the items after the current ones and rebinds every cell.
        dataList.addAll(data);
        notifyDataSetChanged();
    }

    public StickerAdapter(List<FodderItemBean> data) {
        // categoryId stays 0 with this constructor, so the hide-on-two-items rule in
        // onBindViewHolder depends on StickerManager.ALL_CATEGORY_ID.
        this.dataList = new ArrayList<>();
        dataList.addAll(data);
        notifyDataSetChanged();
    }

    public StickerAdapter(long categoryId, List<FodderItemBean> data) {
        this.categoryId = categoryId;
        this.dataList = new ArrayList<>();
        // A null list gives an empty adapter. The stored categoryId is checked in
        // onBindViewHolder.
        if (data != null) {
            dataList.addAll(data);
        }
        notifyDataSetChanged();
    }
}
