/*
 * Shows the downloaded effects in a four-column grid where the user can multi-select and delete
 * them, or leave. Selection is a SparseBooleanArray keyed by adapter position plus a running
 * selectedCount. setItemSelected is the only method that changes them together and keeps the
 * select-all icon in step. Binding each cell draws its border from the selection and rewrites the
 * delete label from selectedCount. Deletion asks for confirmation, hands the chosen beans to
 * EffectManagerListener and clears all selection. This class never removes entries from fodderList
 * itself, so the grid content changes only through setDownloadedList.
 */
package com.alibaba.android.luffy.biz.effectcamera.widget;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.effectcamera.adapter.GridEdgeSpacingDecoration;
import com.alibaba.android.rainbow_infrastructure.realm.bean.FodderItemBean;
import com.alibaba.rainbow.commonui.DisplayUtils;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class EffectManagerView extends RelativeLayout {

    private final static String TAG = "EffectManagerView";

    /**
     * Set only by setDownloadedList. The select-all and delete paths read it without a null check,
     * so a list must be supplied before those controls are used.
     */
    private List<FodderItemBean> fodderList;

    private FrameLayout effectBackFl;

    private RecyclerView effectRv;
    private EffectAdapter adapter;

    private LinearLayout blankLl;
    private TextView blankTipTv;

    private RelativeLayout allSelectedRl;
    private TextView effectDeleteTv;
    private RelativeLayout effectBottomRl;
    private ImageView allSelectedIv;

    private EffectManagerListener listener;

    /**
     * Keys are adapter positions, not items. That is why deleteItems clears the whole array after
     * a delete: the positions no longer match the same beans.
     */
    private SparseBooleanArray selectedItems = new SparseBooleanArray();

    /**
     * Must equal the number of true entries in selectedItems. setItemSelected keeps them in step,
     * and the bind code rewrites the delete label from this value.
     */
    private int selectedCount = 0;

    public EffectManagerView(Context context) {
        super(context);
        initViews(context);
    }

    public EffectManagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public EffectManagerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public EffectManagerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    private void initViews(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.fg_effect_manager, this);
        effectBackFl = (FrameLayout) view.findViewById(R.id.effect_back_fl);
        effectRv = (RecyclerView) view.findViewById(R.id.effect_rv);
        blankLl = (LinearLayout) view.findViewById(R.id.blank_ll);
        blankTipTv = (TextView) view.findViewById(R.id.blank_tip_tv);
        allSelectedRl = (RelativeLayout) view.findViewById(R.id.all_selected_rl);
        effectDeleteTv = (TextView) view.findViewById(R.id.effect_delete_tv);
        effectBottomRl = (RelativeLayout) view.findViewById(R.id.effect_bottom_rl);
        // Four columns, and the same 9dp gap is passed for all four edges of each cell.
        GridLayoutManager manager = new GridLayoutManager(getContext(), 4);
        effectRv.setLayoutManager(manager);
        //设置item之间的间隔
        int spacing = DisplayUtils.dp2px(9);
        effectRv.addItemDecoration(new GridEdgeSpacingDecoration(spacing, spacing, spacing, spacing));
        adapter = new EffectAdapter();
        effectRv.setAdapter(adapter);
        effectBackFl.setOnClickListener(clickListener);
        allSelectedRl.setOnClickListener(clickListener);
        effectDeleteTv.setOnClickListener(clickListener);
        allSelectedIv = (ImageView) view.findViewById(R.id.all_selected_iv);
        view.findViewById(R.id.fem_parent_view).setOnClickListener(view1 -> {
            // just to avoid the click operation continue to other view
        });
    }


    /**
     * SparseBooleanArray returns false for positions never stored, so unselected is the default.
     */
    private boolean isItemSelected(int position) {
       return selectedItems.get(position);
    }

    /**
     * Collects the selected beans in position order. The dialog appears only when at least one is
     * selected, so tapping delete with nothing selected does nothing.
     */
    private void confirmDelete() {

        List<FodderItemBean> tempList = new ArrayList<>();
        for (int i = 0; i < fodderList.size(); i ++) {
            if (isItemSelected(i)) {
                tempList.add(fodderList.get(i));
            }
        }
        final List<FodderItemBean>selected = tempList;
        if (selected.size() > 0) {
            new AlertDialog.Builder(getContext())
                    .setTitle("要删除选中的特效吗？")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Clears the select-all icon before deleting, since selection is about
                            // to be reset.
                            allSelectedIv.setSelected(false);
                            deleteItems(selected);
                            dialog.dismiss();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create().show();
        }
    }

    /**
     * Runs only when a listener is set. When every item is selected, it switches to the empty
     * state (blank tip shown, grid and bottom bar hidden, delete label reset) before the listener
     * runs.
     */
    private void deleteItems(List<FodderItemBean> selectedList) {
        if (listener != null) {
            if (selectedList.size() == fodderList.size()) {
                effectDeleteTv.setText(getResources().getString(R.string.effect_delete));
                effectDeleteTv.setTextColor(getResources().getColor(R.color.effect_delete_disable_color));
                effectRv.setVisibility(GONE);
                blankLl.setVisibility(VISIBLE);
                effectBottomRl.setVisibility(GONE);

            }
            // Count and array are cleared after notifying. The full rebind then redraws every cell
            // unbordered and the label as the plain delete text.
            listener.onEffectDeleted(selectedList);
            selectedCount = 0;
            selectedItems.clear();
            adapter.notifyDataSetChanged();

        }
    }

    public class EffectViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView icon;
        public EffectViewHolder(View view) {
            super(view);
            icon = (SimpleDraweeView) view.findViewById(R.id.downloaded_icon_dv);
        }
    }

    /**
     * Handles the back, select-all and delete controls.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.effect_back_fl:
                    selectedCount = 0;
                    // Goes through setItemSelected rather than clearing the array, so
                    // selectedCount and the select-all icon stay consistent. This loop null-checks
                    // fodderList, unlike the select-all branch.
                    for (int i = 0; fodderList != null && i < fodderList.size(); i ++) {
                        setItemSelected(i, false);
                    }
                    setVisibility(GONE);
                    if (listener != null) {
                        listener.onEffectManageClose();
                    }
                    break;
                case R.id.all_selected_rl:
                    // Toggles between all and none. For example, with 2 of 5 selected, choosing
                    // all makes 3 new puts and raises the count from 2 to 5.
                    if (allSelectedIv.isSelected()) {
                        allSelectedIv.setSelected(false);
                        for (int i = 0; i < fodderList.size(); i ++) {
                            setItemSelected(i, false);
                        }
                    } else  {
                        allSelectedIv.setSelected(true);
                        for (int i = 0; i < fodderList.size(); i ++) {
                            setItemSelected(i, true);
                        }
                    }
                    // A full rebind is needed because every cell's border and the delete label may
                    // have changed.
                    adapter.notifyDataSetChanged();
                    break;
                case R.id.effect_delete_tv:
                    confirmDelete();
                    break;
            }

        }
    };

    /**
     * Null or empty shows the blank state. A non-empty list shows the grid and bottom bar and
     * rebinds. The existing selection array is kept as it is.
     */
    public void setDownloadedList(List<FodderItemBean> fodderList) {
        this.fodderList = fodderList;
        if (fodderList != null && fodderList.size() > 0) {
            effectRv.setVisibility(VISIBLE);
            blankLl.setVisibility(GONE);
            effectBottomRl.setVisibility(VISIBLE);
            adapter.notifyDataSetChanged();
        } else {
            effectRv.setVisibility(GONE);
            blankLl.setVisibility(VISIBLE);
            effectBottomRl.setVisibility(GONE);
        }

    }


    /**
     * The early return prevents double counting when a position is already in the requested state.
     * After that, the count is clamped into the range 0 to the list size.
     */
    private void setItemSelected(int position, boolean select) {
        if (selectedItems.get(position) == select) {
            return;
        }
        selectedItems.put(position, select);
        if (select) {
            selectedCount++;
        } else  {
            selectedCount--;
        }
        selectedCount = selectedCount > fodderList.size() ? fodderList.size() : selectedCount;
        selectedCount = selectedCount < 0 ? 0 : selectedCount;
        // The select-all icon turns on exactly when the count reaches the list size. For example,
        // selecting the 5th of 5 items lights it, and deselecting any item clears it.
        allSelectedIv.setSelected(selectedCount == fodderList.size());
    }




    /**
     * Reads fodderList, selectedItems and selectedCount from the enclosing view rather than
     * holding its own data.
     */
    public class EffectAdapter extends RecyclerView.Adapter<EffectViewHolder> {

        @Override
        public EffectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.downloaded_item_layout, parent, false);
            return new EffectViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final EffectViewHolder holder, final int position) {
            final int pos = position;
            holder.icon.setImageURI(fodderList.get(pos).getIcon());
            // A selected cell gets a 2dp border in the selection color. Unselected cells get a 0dp
            // transparent border, which also resets recycled holders.
            if (isItemSelected(pos)) {
                RoundingParams roundingParams = holder.icon.getHierarchy().getRoundingParams();
                roundingParams.setBorder(getResources().getColor(R.color.download_select_border_color), DisplayUtils.dp2px(2));
                holder.icon.getHierarchy().setRoundingParams(roundingParams);
            } else {
                RoundingParams roundingParams = holder.icon.getHierarchy().getRoundingParams();
                roundingParams.setBorder(getResources().getColor(R.color.transparent), DisplayUtils.dp2px(0));
                holder.icon.getHierarchy().setRoundingParams(roundingParams);
            }

            // Each bind also rewrites the shared delete label. For example, a count of 3 fills the
            // effect_delete_format string with 3 and uses the active color, while 0 shows the
            // plain label in the disabled color.
            if (selectedCount <= 0) {
                selectedCount = 0;
                effectDeleteTv.setText(getResources().getString(R.string.effect_delete));
                effectDeleteTv.setTextColor(getResources().getColor(R.color.effect_delete_disable_color));
            } else {
                String deleteStr = String.format(getResources().getString(R.string.effect_delete_format), selectedCount);
                effectDeleteTv.setText(deleteStr);
                effectDeleteTv.setTextColor(getResources().getColor(R.color.effect_delete_color));
            }

            // The lambda captures the position at bind time. notifyItemChanged rebinds just this
            // cell, which redraws its border and refreshes the delete label.
            holder.icon.setOnClickListener(v -> {
                if (isItemSelected(pos)) {
                    setItemSelected(pos, false);
                } else {
                    setItemSelected(pos, true);
                }
                notifyItemChanged(pos);
            });
        }

        @Override
        public int getItemCount() {
            // Zero when no list has been supplied, so the grid binds nothing before
            // setDownloadedList.
            return fodderList == null ? 0 : fodderList.size();
        }
    }

    public void setEffectManagerViewListener(EffectManagerListener listener) {
        this.listener = listener;
    }

    /**
     * onEffectDeleted receives the selected beans. onEffectManageClose fires after the back
     * control has cleared the selection and hidden this view.
     */
    public interface EffectManagerListener {
        void onEffectDeleted(List<FodderItemBean> deletedItem);

        void onEffectManageClose();
    }

}
