/*
 * Shows a flat list of AoiLabelBean rows in a RecyclerView, where each bean's label type picks
 * both the layout and the binding: types 0 and 1 become section headers, and all other types
 * become label chips. refreshLabelList replaces the backing list. setItemShowDeleteButton switches
 * an edit-mode flag that is read when rows are bound and when a chip is tapped. Taps, long presses
 * and delete taps on chips are checked against the current list bounds and then passed to an
 * OnLabelClickListener with the row's position.
 */
package com.alibaba.android.luffy.biz.home.aoilabel;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.luffy.R;
import com.alibaba.rainbow.commonui.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class AoiLabelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    /**
     * The adapter's own list. refreshLabelList copies the caller's elements into it, so later
     * edits to the caller's list are not seen until the next refresh.
     */
    private List<AoiLabelBean> labelList;
    private OnLabelClickListener listener;
    /**
     * Edit-mode flag read both at bind time and in the click handler. Changing it only shows on
     * screen once rows are rebound.
     */
    private boolean showDeleteButton = false;

    public AoiLabelAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        labelList = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return labelList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The bean's label type is used directly as the view type, so beans must carry the values
        // 0 to 4 handled below. Any other value gets a LabelViewHolder, but nothing is bound into
        // it.
        return labelList.get(position).getLabelType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AoiLabelBean label = labelList.get(position);
        // Types 0 and 1 are headers, 2 and 3 are labels, and 4 is the add entry. Each cast relies
        // on onCreateViewHolder having built the matching holder for the same type.
        switch (getItemViewType(position)) {
            case 0:
            case 1:
                TitleViewHolder titleViewHolder = (TitleViewHolder) holder;
                // The type 0 header's prompt follows edit mode, switching between the drag text
                // and the click text. The type 1 header's texts are fixed.
                if (getItemViewType(position) == 0) {
                    titleViewHolder.titleText.setText(context.getResources().getString(R.string.aoi_label_title_my_aoi));
                    if (showDeleteButton) {
                        titleViewHolder.operateText.setText(context.getResources().getString(R.string.aoi_label_title_drag));
                    } else {
                        titleViewHolder.operateText.setText(context.getResources().getString(R.string.aoi_label_title_click));
                    }
                } else {
                    titleViewHolder.titleText.setText(context.getResources().getString(R.string.aoi_label_title_have_been_to));
                    titleViewHolder.operateText.setText(context.getResources().getString(R.string.aoi_label_title_add_to_home));
                }
                break;
            case 3:
                LabelViewHolder labelMyAoiViewHolder = (LabelViewHolder) holder;
                // Clickability is decided by position, not by type. For example, a type 3 label at
                // position 2 is drawn in the invalid color and gets no delete button, even in edit
                // mode.
                if (isPositionCanClick(position)) {
                    labelMyAoiViewHolder.labelText.setTextColor(context.getResources().getColor(R.color.common_text_color));
                } else {
                    labelMyAoiViewHolder.labelText.setTextColor(context.getResources().getColor(R.color.text_invalid_color));
                }
                labelMyAoiViewHolder.labelText.setText(label.getAoiName());
                if (showDeleteButton && isPositionCanClick(position)) {
                    labelMyAoiViewHolder.deleteButton.setVisibility(View.VISIBLE);
                } else {
                    labelMyAoiViewHolder.deleteButton.setVisibility(View.INVISIBLE);
                }
                break;
            // Bound exactly like type 3. The two types differ only in how a tap is handled in
            // LabelViewHolder.
            case 2:
                LabelViewHolder labelHaveBeenToViewHolder = (LabelViewHolder) holder;
                if (isPositionCanClick(position)) {
                    labelHaveBeenToViewHolder.labelText.setTextColor(context.getResources().getColor(R.color.common_text_color));
                } else {
                    labelHaveBeenToViewHolder.labelText.setTextColor(context.getResources().getColor(R.color.text_invalid_color));
                }
                labelHaveBeenToViewHolder.labelText.setText(label.getAoiName());
                if (showDeleteButton && isPositionCanClick(position)) {
                    labelHaveBeenToViewHolder.deleteButton.setVisibility(View.VISIBLE);
                } else {
                    labelHaveBeenToViewHolder.deleteButton.setVisibility(View.INVISIBLE);
                }
                break;
            case 4:
                LabelViewHolder labelAddViewHolder = (LabelViewHolder) holder;
                labelAddViewHolder.labelText.setText(label.getAoiName());
                // setCompoundDrawables uses the drawable's bounds as given, so bounds are set to
                // its minimum size first, or the icon would not be drawn at a usable size.
                Drawable drawable = context.getResources().getDrawable(R.drawable.ico_aoi_label_add);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                labelAddViewHolder.labelText.setCompoundDrawablePadding(DisplayUtils.dp2px(4.0f));
                labelAddViewHolder.labelText.setCompoundDrawables(drawable, null, null, null);
                labelAddViewHolder.labelText.setActivated(true);
                labelAddViewHolder.labelText.setSelected(false);
                labelAddViewHolder.deleteButton.setVisibility(View.INVISIBLE);
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View view;
        // Types 0 and 1 share the header layout. Every other value, including unknown ones, falls
        // through to the label layout.
        switch (viewType) {
            case 0:
            case 1:
                view = inflater.inflate(R.layout.item_aoi_title_layout, parent, false);
                holder = new TitleViewHolder(view);
                break;
            default:
                view = inflater.inflate(R.layout.item_aoi_label_layout, parent, false);
                holder = new LabelViewHolder(view);
                break;
        }
        return holder;
    }

    /**
     * 刷新AOI标签  是否调用刷新要看 notify
     */
    public void refreshLabelList(List<AoiLabelBean> list, boolean notify) {
        // Clearing and refilling keeps the same list instance that the holders' click handlers
        // read. With notify true, positions 0 to size-1 of the new list are rebound; with notify
        // false, nothing is rebound here.
        labelList.clear();
        labelList.addAll(list);
        if (notify) {
            notifyItemRangeChanged(0, labelList.size());
        }
    }

    /**
     * 设置是否显示标签上的删除按钮
     */
    public void setItemShowDeleteButton(boolean isShow) {
        // Only stores the flag. Rows reflect the change when they are next bound, for example
        // after refreshLabelList with notify true.
        showDeleteButton = isShow;
    }

    public void setListener(OnLabelClickListener listener) {
        this.listener = listener;
    }

    /**
     * 检查位置can否点击
     */
    public boolean isPositionCanClick(int to) {
        // Uses the fixed position values 1, 2 and 3 only; the item's type is not read. Every other
        // position, including 0, counts as clickable.
        if (to == 1 || to == 2 || to == 3) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Holder for every non-header type. Its listeners read the outer adapter's labelList,
     * showDeleteButton and listener at the moment of the event, not at bind time.
     */
    class LabelViewHolder extends RecyclerView.ViewHolder {
        public TextView labelText;
        public ImageView deleteButton;

        public LabelViewHolder(View itemView) {
            super(itemView);
            labelText = (TextView) itemView.findViewById(R.id.tv_aoi_label);
            deleteButton = (ImageView) itemView.findViewById(R.id.iv_aoi_label_delete);
            itemView.setOnLongClickListener(v -> {
                // getLayoutPosition can be -1 for a holder no longer in the layout. The range
                // check rejects that value and any index past the current list.
                int positionLongClick = getLayoutPosition();
                if (positionLongClick >= 0 && positionLongClick <= labelList.size() - 1) {
                    int type = labelList.get(positionLongClick).getLabelType();
                    // Long presses are forwarded only for non-header, non-add types, such as 2 and
                    // 3. The holder itself is passed along with the position.
                    if (type != 0 && type != 1 && type != 4) {
                        if (listener != null) {
                            listener.onItemLongClick(positionLongClick, this);
                        }

                    }
                }
                // Returning true consumes the long press on every path, so a normal click does not
                // follow it.
                return true;
            });
            itemView.setOnClickListener(v -> {
                int position = getLayoutPosition();
                if (position >= 0 && position <= labelList.size() - 1) {
                    // Header types are ignored. In edit mode, a tap on a type 3 label means
                    // delete; every other case, including types 2 and 4 in edit mode, is reported
                    // as a normal click.
                    if (labelList.get(position).getLabelType() != 0 && labelList.get(position).getLabelType() != 1) {
                        if (showDeleteButton && labelList.get(position).getLabelType() == 3) {
                            if (listener != null) {
                                listener.onItemDelete(position);
                            }
                        } else {
                            if (listener != null) {
                                listener.onItemClick(position);
                            }
                        }
                    }
                }
            });
            // Sends onItemDelete for any type once the position is in range. The visibility set in
            // onBindViewHolder is what limits when the icon can be tapped.
            deleteButton.setOnClickListener(v -> {
                int position = getLayoutPosition();
                if (position >= 0 && position <= labelList.size() - 1) {
                    if (listener != null) {
                        listener.onItemDelete(position);
                    }
                }
            });
        }
    }

    /**
     * Header holder for types 0 and 1. It sets no listeners, so headers never reach
     * OnLabelClickListener.
     */
    class TitleViewHolder extends RecyclerView.ViewHolder {
        private TextView titleText;
        private TextView operateText;

        public TitleViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.tv_aoi_title);
            operateText = (TextView) itemView.findViewById(R.id.tv_aoi_title_operate);
        }
    }

    /**
     * Every callback receives the layout position into the adapter's current label list.
     */
    public interface OnLabelClickListener {
        /**
         * 标签点击话
         */
        void onItemClick(int position);

        /**
         * 标签长按钮
         */
        void onItemLongClick(int position, LabelViewHolder viewHolder);

        /**
         * 删除标签点击
         */
        void onItemDelete(int position);
    }
}
