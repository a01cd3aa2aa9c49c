/*
 * Shows a horizontal RecyclerView menu of face-shaping options backed by the `items` list, whose
 * order decides what each row shows. Tapping the first row toggles an expanded state that inserts
 * three face-type rows at positions 1 to 3 and later removes them again. Tapping any other row
 * makes it the single selected item, reports its faceType to the listener and rebinds every row.
 * Indicators and tints come from both each item's `selected` flag and the FilterParamsManager
 * singleton (current face type, whether a parameter is at its default progress).
 * FaceMenuItemAnimator slides inserted and removed rows horizontally and clips them at the first
 * row's right edge.
 */
package com.alibaba.android.luffy.biz.effectcamera.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.effectcamera.utils.FilterParamsManager;
import com.alibaba.android.luffy.widget.WrapContentLinearLayoutManager;
import com.alibaba.rainbow.commonui.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class BeautyFaceMenu extends RecyclerView {
    /**
     * View-type values stored in each FaceTypeItem, returned by getItemViewType and switched on
     * when creating and binding holders.
     */
    private final static int TYPE_FACE_SHAPE = 256;
    private final static int TYPE_CONNECTOR = 257;
    private final static int TYPE_END_CONNECTOR = 258;

    /**
     * Distance in pixels, three times the pixel size of 64dp, that added rows slide in from and
     * removed rows slide out to on the left.
     */
    private final static float SLIDE_OFFSET = DisplayUtils.dp2px(64.0f) * 3;
    /**
     * Gap added after the first row's right edge to form the boundary used by updateItemClip.
     */
    private final static float ITEM_SPACING = DisplayUtils.dp2px(17.0f);

    /**
     * Shared singleton that supplies the current face type and per-parameter default checks used
     * while binding.
     */
    private FilterParamsManager faceShapeManager;
    /**
     * Index 0 is the toggle row; when collapsed index 1 is the end connector, and when expanded
     * indices 1 to 3 are the face types and the connector moves to index 4.
     */
    private ArrayList<FaceTypeItem> items = new ArrayList<>();
    /**
     * Whether the three face-type rows are currently in `items`; guards insert and remove so each
     * runs once per state change.
     */
    private boolean expanded;
    private FaceMenuAdapter adapter;
    /**
     * Set in onBindViewHolder for position 0 and stays null until that row is first bound; used
     * for its indicator and as the clip reference.
     */
    private FaceTypeViewHolder firstItemHolder;
    private OnItemSelectedListener itemSelectedListener;

    public BeautyFaceMenu(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        faceShapeManager = FilterParamsManager.getInstance();
        // The toggle row uses faceType -1 and the plain face_shape icon, which setFaceTypeIcon
        // never replaces because it skips position 0.
        items.add(new FaceTypeItem(TYPE_FACE_SHAPE, -1, R.drawable.face_shape, R.string.face_shape, 0f));
        items.add(new FaceTypeItem(TYPE_END_CONNECTOR, -1, 0, 0, 0f));

        // Parameter rows follow the connector, so expanded face types always land between the
        // toggle row and these entries.
        items.add(new FaceTypeItem(TYPE_FACE_SHAPE, FilterParamsManager.PARAM_EYE, R.drawable.face_shape_eye, R.string.face_shape_eye, 0));
        items.add(new FaceTypeItem(TYPE_FACE_SHAPE, FilterParamsManager.PARAM_THIN_FACE, R.drawable.face_shape_thin, R.string.face_shape_thin, 0));
        items.add(new FaceTypeItem(TYPE_FACE_SHAPE, FilterParamsManager.PARAM_NARROW_FACE, R.drawable.face_shape_narrow, R.string.face_shape_narrow, 0));
        items.add(new FaceTypeItem(TYPE_FACE_SHAPE, FilterParamsManager.PARAM_SMALL_FACE, R.drawable.face_shape_small, R.string.face_shape_small, 0));
        items.add(new FaceTypeItem(TYPE_FACE_SHAPE, FilterParamsManager.PARAM_LOWER_JAW, R.drawable.face_shape_chin, R.string.face_shape_chin, 0));
        items.add(new FaceTypeItem(TYPE_FACE_SHAPE, FilterParamsManager.PARAM_THIN_MANDIBLE, R.drawable.face_shape_thin_mandible, R.string.face_shape_thin_mandible, 0));
        items.add(new FaceTypeItem(TYPE_FACE_SHAPE, FilterParamsManager.PARAM_CUT_CHEEK, R.drawable.face_shape_cut_cheek, R.string.face_shape_cut_cheek, 0));
        items.add(new FaceTypeItem(TYPE_FACE_SHAPE, FilterParamsManager.PARAM_THIN_JAW, R.drawable.face_shape_thin_jaw, R.string.face_shape_thin_jaw, 0));
        items.add(new FaceTypeItem(TYPE_FACE_SHAPE, FilterParamsManager.PARAM_NOSE_THIN, R.drawable.face_shape_nose_thin, R.string.face_shape_nose_thin, 0));
        items.add(new FaceTypeItem(TYPE_FACE_SHAPE, FilterParamsManager.PARAM_LIP_HEIGHT, R.drawable.face_shape_lip_height, R.string.face_shape_lip_height, 0));
        items.add(new FaceTypeItem(TYPE_FACE_SHAPE, FilterParamsManager.PARAM_LIP_WIDTH, R.drawable.face_shape_lip_width, R.string.face_shape_lip_width, 0));
        items.add(new FaceTypeItem(TYPE_FACE_SHAPE, FilterParamsManager.PARAM_PHILTRUM, R.drawable.face_shape_philtrum, R.string.face_shape_philtrum, 0));
    }

    /**
     * Connector rows carry no per-item data, so binding leaves their inflated layout as it is.
     */
    private void bindEndConnectorHolder(EndConnectorViewHolder holder, int position) {

    }

    private void bindConnectorHolder(ConnectorViewHolder holder, int position) {

    }

    // Inserts the face type items (nature, long, circle) behind the first item.
    private void insertExpandedItems(boolean selected) {
        // Prevents a second set of three rows, which removeExpandedItems' fixed removal at index 1
        // could not undo.
        if (expanded) {
            return;
        }
        expanded = true;
        // With `selected` false the value stays -1; otherwise a new row starts selected only when
        // its type equals the manager's current face type.
        int selectedType = -1;
        if (selected) {
            selectedType = faceShapeManager.getSelectedFaceType();
        }
        // Inserted at 1, 2 and 3 in order, matching the notifyItemRangeInserted(1, 3) that every
        // caller issues right after.
        items.add(1, new FaceTypeItem(TYPE_FACE_SHAPE, FilterParamsManager.FACE_TYPE_NORMAL, R.drawable.face_shape_nature, R.string.face_shape_nature, 0, selectedType == FilterParamsManager.FACE_TYPE_NORMAL));
        items.add(2, new FaceTypeItem(TYPE_FACE_SHAPE, FilterParamsManager.FACE_TYPE_LONG, R.drawable.face_shape_long, R.string.face_shape_long, 0, selectedType == FilterParamsManager.FACE_TYPE_LONG));
        items.add(3, new FaceTypeItem(TYPE_FACE_SHAPE, FilterParamsManager.FACE_TYPE_CIRCLE, R.drawable.face_shape_circle, R.string.face_shape_circle, 0, selectedType == FilterParamsManager.FACE_TYPE_CIRCLE));
    }

    /**
     * Linear scan over all rows; used by the toggle click to decide whether to preselect the
     * current face type on expand.
     */
    private boolean hasSelectedItem() {
        for (FaceTypeItem item : items) {
            if (item.selected) {
                return true;
            }
        }
        return false;
    }

    private void bindFaceTypeHolder(FaceTypeViewHolder holder, int position) {
        FaceTypeItem item = items.get(position);
        // Resets alpha, translation and clip because the animator leaves removed views at alpha 0
        // with a clip, and a recycled view would otherwise appear invisible or cut.
        holder.itemView.setAlpha(1);
        holder.itemView.setTranslationX(0);
        holder.itemView.setClipBounds(null);
        holder.nameText.setText(item.nameRes);
        holder.icon.setImageResource(item.iconRes);
        // Starts as "in use" when this row's type is the manager's selected face type; the
        // branches below override that.
        boolean isUsing = item.faceType == faceShapeManager.getSelectedFaceType();
        if (position == 0) {
            // The toggle row's indicator tracks only the collapsed state, so it is visible exactly
            // while the face types are hidden.
            isUsing = !expanded;
        } else {
            switch (item.faceType) {
                case FilterParamsManager.FACE_TYPE_NORMAL:
                case FilterParamsManager.FACE_TYPE_LONG:
                case FilterParamsManager.FACE_TYPE_CIRCLE:
                    break;
                default:
                    // Parameter rows count as in use once their value differs from the default,
                    // even if not selected.
                    if (!faceShapeManager.isDefaultProgress(item.faceType)) {
                        isUsing = true;
                    }
            }
        }
        holder.indicator.setVisibility(isUsing || item.selected ? VISIBLE : INVISIBLE);
        if (item.selected) {
            holder.nameText.setTextColor(0xFF28FA9B);
            // Standard rows are recolored with a tint; face-type rows clear the tint and swap to a
            // dedicated drawable instead. The toggle row takes the else branch too, but
            // setFaceTypeIcon leaves its icon alone.
            if (isStandardItem(position, item)) {
                holder.icon.setColorFilter(0xFF28FA9B);
            } else {
                holder.icon.setColorFilter(Color.TRANSPARENT);
                setFaceTypeIcon(holder.icon, position, item.faceType, true);
            }
        } else {
            holder.nameText.setTextColor(0xFFFFFFFF);
            if (isStandardItem(position, item)) {
                holder.icon.setColorFilter(0xFFFFFFFF);
            } else {
                holder.icon.setColorFilter(Color.TRANSPARENT);
                setFaceTypeIcon(holder.icon, position, item.faceType, false);
            }
        }
    }

    private void removeExpandedItems() {
        if (!expanded) {
            return;
        }
        // Removing index 1 three times works because each removal shifts the next face type down
        // to index 1; any `selected` flag on these rows is lost with them.
        expanded = false;
        items.remove(1);
        items.remove(1);
        items.remove(1);
    }

    // True for items other than the first one and the face type items (nature, long, circle).
    private boolean isStandardItem(int position, FaceTypeItem item) {
        // Excludes position 0 and the three face types, which use drawable swaps rather than a
        // color filter.
        return position != 0 && item.faceType != FilterParamsManager.FACE_TYPE_NORMAL
                && item.faceType != FilterParamsManager.FACE_TYPE_LONG && item.faceType != FilterParamsManager.FACE_TYPE_CIRCLE;
    }

    /**
     * Position 0 keeps the icon set in bindFaceTypeHolder. Any type other than FACE_TYPE_NORMAL and FACE_TYPE_LONG gets
     * the circle drawable.
     */
    private void setFaceTypeIcon(ImageView icon, int position, int faceType, boolean selected) {
        if (position == 0) {
            return;
        }
        if (faceType == FilterParamsManager.FACE_TYPE_NORMAL) {
            icon.setImageResource(selected ? R.drawable.face_shape_nature_select : R.drawable.face_shape_nature);
        } else if (faceType == FilterParamsManager.FACE_TYPE_LONG) {
            icon.setImageResource(selected ? R.drawable.face_shape_long_select : R.drawable.face_shape_long);
        } else {
            icon.setImageResource(selected ? R.drawable.face_shape_circle_select : R.drawable.face_shape_circle);
        }
    }

    // Clips the part of the item that slides behind the first item.
    private void updateItemClip(View itemView) {
        // Boundary in parent coordinates: first row x plus its width plus ITEM_SPACING. Example: x
        // 0, width 150, spacing 50 gives 200.
        int boundary = (int) (firstItemHolder.itemView.getX() + firstItemHolder.itemView.getWidth() + ITEM_SPACING);
        int itemLeft = (int) itemView.getX();
        int itemRight = itemLeft + itemView.getWidth();
        // An item whose left is at 120 against boundary 200 gets a clip starting 80 pixels into
        // the view, hiding the part behind the first row; at or past the boundary the clip is
        // removed.
        if (itemLeft < boundary) {
            itemView.setClipBounds(new Rect(Math.min(boundary - itemLeft, itemRight), 0, itemRight, itemView.getHeight()));
        } else {
            itemView.setClipBounds(null);
        }
    }

    /**
     * Expands with the manager's current face type preselected, whatever is already selected; the
     * null check covers a call before position 0 has been bound.
     */
    public void animateShowFaceType() {
        if (!expanded) {
            insertExpandedItems(true);
            adapter.notifyItemRangeInserted(1, 3);
            if (firstItemHolder != null) {
                firstItemHolder.indicator.setVisibility(INVISIBLE);
            }
        }
    }

    public int getSelectedType() {
        for (FaceTypeItem item : items) {
            if (item.selected) {
                // Returns the first selected row's faceType, which can be a parameter constant as
                // well as a face type.
                return item.faceType;
            }
        }
        // When nothing is selected, for example after a collapse drops the face type items, the
        // result falls back to FACE_TYPE_NORMAL.
        return FilterParamsManager.FACE_TYPE_NORMAL;
    }

    private class FaceTypeViewHolder extends ViewHolder implements OnClickListener {

        ImageView icon;
        TextView nameText;
        View indicator;

        public FaceTypeViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            icon = itemView.findViewById(R.id.face_shape_icon);
            nameText = itemView.findViewById(R.id.face_shape_name);
            indicator = itemView.findViewById(R.id.face_shape_indicator);
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION means the holder no longer maps to an adapter row, for example while
            // being removed, so the tap is ignored.
            int position = getAdapterPosition();
            if (position == NO_POSITION) {
                return;
            }
            if (position == 0) {
                if (!expanded) {
                    // Preselects the current face type only if no other row is selected, so at
                    // most one selected row results.
                    insertExpandedItems(!hasSelectedItem());
                    adapter.notifyItemRangeInserted(1, 3);
                    // Hides the toggle indicator directly instead of rebinding the row, which
                    // would also reset its animation state.
                    firstItemHolder.indicator.setVisibility(INVISIBLE);
                } else {
                    removeExpandedItems();
                    // The count of 3 must match the rows removeExpandedItems dropped, or the
                    // adapter and list disagree.
                    adapter.notifyItemRangeRemoved(1, 3);
                    firstItemHolder.indicator.setVisibility(VISIBLE);
                }
            } else {
                // Marks only the tapped index selected and clears every other row, including the
                // toggle and connector; the listener fires before the rebind.
                for (int i = 0; i < items.size(); i++) {
                    if (position == i) {
                        items.get(i).selected = true;
                        if (itemSelectedListener != null) {
                            itemSelectedListener.onItemSelected(items.get(i).faceType);
                        }
                    } else {
                        items.get(i).selected = false;
                    }
                }
                // Full rebind is needed because selection changes the colors and indicators of
                // both the old and new selected rows.
                adapter.notifyDataSetChanged();
            }
        }
    }

    private class ConnectorViewHolder extends ViewHolder {

        public ConnectorViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class EndConnectorViewHolder extends ViewHolder {

        public EndConnectorViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Adapter and layout manager are attached after inflation; `items` is already filled in
        // the constructor, so the first layout has its rows.
        adapter = new FaceMenuAdapter();
        setAdapter(adapter);
        setLayoutManager(new WrapContentLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
    }

    public void setOnItemSelectedCallback(OnItemSelectedListener callback) {
        itemSelectedListener = callback;
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int selectedItemType);
    }

    /**
     * Lets outside code rebind after changing manager state, such as parameter progress that
     * drives indicators; adapter is null before inflation.
     */
    public void notifyDataSetChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private class FaceMenuAdapter extends Adapter<ViewHolder> {

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The view type comes from the item itself, so inserting or removing rows keeps each
            // position's layout correct.
            return items.get(position).viewType;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ViewHolder holder;
            switch (viewType) {
                case TYPE_FACE_SHAPE:
                    // Both connector types inflate the same layout; only the holder class differs.
                    View view = LayoutInflater.from(getContext()).inflate(R.layout.beauty_face_menu_item, parent, false);
                    holder = new FaceTypeViewHolder(view);
                    break;
                case TYPE_CONNECTOR:
                    View connectorView = LayoutInflater.from(getContext()).inflate(R.layout.beauty_face_menu_connector, parent, false);
                    holder = new ConnectorViewHolder(connectorView);
                    break;
                case TYPE_END_CONNECTOR:
                    View endView = LayoutInflater.from(getContext()).inflate(R.layout.beauty_face_menu_connector, parent, false);
                    holder = new EndConnectorViewHolder(endView);
                    break;
                default:
                    holder = null;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            switch (getItemViewType(position)) {
                case TYPE_FACE_SHAPE:
                    if (position == 0) {
                        // Reassigned on every bind of position 0, so it follows whichever holder
                        // currently shows the toggle row.
                        firstItemHolder = (FaceTypeViewHolder) holder;
                    }
                    bindFaceTypeHolder((FaceTypeViewHolder) holder, position);
                    break;
                case TYPE_CONNECTOR:
                    bindConnectorHolder((ConnectorViewHolder) holder, position);
                    break;
                case TYPE_END_CONNECTOR:
                    bindEndConnectorHolder((EndConnectorViewHolder) holder, position);
                    break;
            }
        }
    }

    /**
     * One menu row: view type, the FilterParamsManager type it stands for, icon and label
     * resources, and the exclusive selection flag.
     */
    private class FaceTypeItem {
        boolean selected;
        int viewType;
        int faceType;
        int iconRes;
        int nameRes;
        float progress;

        public FaceTypeItem(int viewType, int faceType, int iconRes, int nameRes, float progress) {
            this(viewType, faceType, iconRes, nameRes, progress, false);
        }

        public FaceTypeItem(int viewType, int faceType, int iconRes, int nameRes, float progress, boolean selected) {
            this.selected = selected;
            this.viewType = viewType;
            this.faceType = faceType;
            this.iconRes = iconRes;
            this.nameRes = nameRes;
            this.progress = progress;
        }
    }

    /**
     * Queues holders in pending lists, then runPendingAnimations starts custom slide animations
     * for removals, moves and additions and leaves changes to DefaultItemAnimator. Added and
     * removed rows move by SLIDE_OFFSET and are clipped each frame against the first row so they
     * seem to slide out from behind it.
     */
    public class FaceMenuItemAnimator extends DefaultItemAnimator {

        List<ViewHolder> pendingRemovals = new ArrayList<>();
        List<ViewHolder> removeAnimations = new ArrayList<>();
        List<ViewHolder> pendingAdditions = new ArrayList<>();
        List<ViewHolder> addAnimations = new ArrayList<>();
        List<ViewHolder> pendingMoves = new ArrayList<>();
        List<ViewHolder> moveAnimations = new ArrayList<>();

        @Override
        public boolean animateAdd(ViewHolder holder) {
            // Returning true tells RecyclerView that runPendingAnimations must be called to start
            // the queued work.
            pendingAdditions.add(holder);
            return true;
        }

        @Override
        public boolean animateChange(ViewHolder oldHolder, ViewHolder newHolder, int fromLeft, int fromTop, int toLeft, int toTop) {
            return super.animateChange(oldHolder, newHolder, fromLeft, fromTop, toLeft, toTop);
        }

        @Override
        public boolean animateMove(ViewHolder holder, int fromX, int fromY, int toX, int toY) {
            // Puts the view back at its old position by translation so the move animation starts
            // there. Example: fromX 300, toX 500 gives -200, and the view then animates to
            // translation 0.
            holder.itemView.setTranslationX(fromX - toX);
            pendingMoves.add(holder);
            return true;
        }

        @Override
        public boolean animateRemove(ViewHolder holder) {
            pendingRemovals.add(holder);
            return true;
        }

        @Override
        public boolean isRunning() {
            // Combines this class's own removal and move lists with the base class state.
            return !pendingRemovals.isEmpty() || !removeAnimations.isEmpty() || !pendingMoves.isEmpty() || !moveAnimations.isEmpty()
                    || super.isRunning();
        }

        @Override
        public void runPendingAnimations() {
            // Removals, moves and additions are all started in the same pass; each list is cleared
            // only after its loop so iteration does not see changes.
            if (!pendingRemovals.isEmpty()) {
                for (ViewHolder holder : pendingRemovals) {
                    runRemoveAnimation(holder);
                }
                pendingRemovals.clear();
            }
            if (!pendingMoves.isEmpty()) {
                for (ViewHolder holder : pendingMoves) {
                    runMoveAnimation(holder);
                }
                pendingMoves.clear();
            }
            if (!pendingAdditions.isEmpty()) {
                for (ViewHolder holder : pendingAdditions) {
                    runAddAnimation(holder);
                }
                pendingAdditions.clear();
            }
            // Lets DefaultItemAnimator run anything it queued itself, such as change animations
            // from notifyDataSetChanged.
            super.runPendingAnimations();
        }

        private void runRemoveAnimation(final ViewHolder holder) {
            removeAnimations.add(holder);
            // Slides from translation 0 to -SLIDE_OFFSET using the default animator duration.
            ValueAnimator animator = ValueAnimator.ofFloat(0, -SLIDE_OFFSET);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    dispatchRemoveStarting(holder);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Removing the holder before the isRunning check lets the last finishing
                    // animation report that all animations are done.
                    removeAnimations.remove(holder);
                    dispatchRemoveFinished(holder);
                    if (!isRunning()) {
                        dispatchAnimationsFinished();
                    }
                    // Leaves the finished view hidden; bindFaceTypeHolder and runAddAnimation set
                    // alpha back to 1 when the view is reused.
                    holder.itemView.setAlpha(0);
                    holder.itemView.setClipBounds(null);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.addUpdateListener(animation -> {
                float x = (Float) animation.getAnimatedValue();
                holder.itemView.setTranslationX(x);
                // Clip is recomputed every frame because translation changes the view's x relative
                // to the boundary.
                updateItemClip(holder.itemView);
            });
            animator.start();
        }

        private void runMoveAnimation(final ViewHolder holder) {
            moveAnimations.add(holder);
            View view = holder.itemView;
            // Animates the translation set in animateMove back to 0 at constant speed.
            ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationX", view.getTranslationX(), 0);
            animator.setInterpolator(new LinearInterpolator());
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    dispatchMoveStarting(holder);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    dispatchMoveFinished(holder);
                    // Tracking ends here so isRunning can turn false once moves and removals are
                    // done.
                    moveAnimations.remove(holder);
                    if (!isRunning()) {
                        dispatchAnimationsFinished();
                    }
                }
            });
            animator.start();
        }

        private void runAddAnimation(final ViewHolder holder) {
            addAnimations.add(holder);
            // Starts SLIDE_OFFSET to the left of its final place, where the clip hides it behind
            // the first row.
            ValueAnimator animator = ValueAnimator.ofFloat(-SLIDE_OFFSET, 0);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Restores visibility for a view that a previous removal left at alpha 0.
                    holder.itemView.setAlpha(1);
                    dispatchAddStarting(holder);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    addAnimations.remove(holder);
                    dispatchAddFinished(holder);
                    if (!isRunning()) {
                        dispatchAnimationsFinished();
                    }
                    // Clears the clip so the row is drawn in full once it has reached its place.
                    holder.itemView.setClipBounds(null);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.addUpdateListener(animation -> {
                float x = (Float) animation.getAnimatedValue();
                holder.itemView.setTranslationX(x);
                updateItemClip(holder.itemView);
            });
            animator.start();
        }
    }
}
