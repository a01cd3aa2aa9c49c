/*
 * Drives long-press drag of media items. Dragging in any direction reorders items by swapping list
 * entries, and releasing an item over the adapter's garbage view asks for deletion through a
 * dialog. When a drag starts, onSelectedChanged records the holder, moves the selection to it and
 * saves lastSelected. While the item is drawn, onChildDrawOver fades it and hit-tests it against
 * the garbage view, toggling the view's selected state. onMove swaps neighbours. On release,
 * onSelectedChanged copies overGarbage into deleteOnRelease and hides the item. clearView then
 * either opens the dialog or restores the item, and resets the drag state for the next drag.
 */
package com.alibaba.android.luffy.biz.effectcamera.adapter;

import android.app.AlertDialog;
import android.graphics.Canvas;
import android.view.View;
import android.view.WindowManager;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.luffy.R;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.rainbow.commonui.dialog.BaseDialog;

import java.util.Collections;

class MediaDragCallback extends ItemTouchHelper.Callback {

    //overGarbage 是否将item拖动到了删除区域
    //deleteOnRelease 为true时，松手后弹出删除确认
    final MediaAdapter adapter;
    private boolean overGarbage = false;
    private boolean deleteOnRelease = false;
    private RecyclerView.ViewHolder selectedHolder;
    private boolean dragStarted = false;
    private int savedPosition;
    /**
     * The selected index when the current drag began, updated by onMove as the item moves.
     * DeleteConfirmListener restores the selection to it after a deletion.
     */
    int lastSelected;

    MediaDragCallback(MediaAdapter adapter) {
        this.adapter = adapter;
    }

    //判断是否将item拖动到了删除区域
    private boolean isOverGarbage(View view) {
        // Two rectangles overlap on an axis when an edge of the view lies strictly inside the
        // garbage span. Edges exactly on the garbage boundary do not count.
        boolean retVal = false;
        // The garbage location is cached on first use, so later moves of the garbage view are not
        // seen here.
        if (adapter.location == null) {
            adapter.location = new int[2];
            adapter.garbageView.getLocationOnScreen(adapter.location);
        }

        int x = adapter.location[0];//获取到垃圾桶的Left偏移量
        int x2 = x + adapter.garbageView.getWidth();//获取Right偏移量
        int y = adapter.location[1];//获取到垃圾桶的Top偏移量
        int y2 = y + adapter.garbageView.getHeight();//获取到Bottom偏移量

        int[] viewLocation = new int[2];
        view.getLocationOnScreen(viewLocation);
        int viewX = viewLocation[0];//获取的view的Left偏移量
        int viewX2 = viewX + view.getWidth();//获取的view的Right偏移量
        int viewY = viewLocation[1];//获取的view的Top偏移量
        int viewY2 = viewY + view.getHeight();//获取的view的Bottom偏移量

        // Example: with the garbage at x 100–200, a view at 150–250 overlaps because its left edge
        // lies inside. A view at 50–300 has no edge inside and relies on the containment check
        // below.
        boolean xOverlap = (viewX > x && viewX < x2) || (viewX2 > x && viewX2 < x2);
        boolean yOverlap = (viewY > y && viewY < y2) || (viewY2 > y && viewY2 < y2);

        // A view at least as wide as the garbage view also counts as overlapping when the garbage
        // span lies entirely within it. The same applies vertically.
        if (view.getWidth() >= adapter.garbageView.getWidth()) {
            xOverlap = xOverlap || (x >= viewX && x2 <= viewX2);
        }

        if (view.getHeight() >= adapter.garbageView.getHeight()) {
            yOverlap = yOverlap || (y >= viewY && y2 <= viewY2);
        }

        retVal = xOverlap && yOverlap;
        return retVal;
    }

    private void showDeleteDialog(final RecyclerView.ViewHolder vh) {
        if (vh == null) {
            return;
        }
        // The dialog takes its context from the garbage view. All three listeners get this
        // callback and the holder, so they can restore the hidden item.
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(adapter.garbageView.getContext());
        builder
                .setPositiveButton(R.string.sure, new DeleteConfirmListener(this, vh))
                .setNegativeButton(R.string.cancel, new DeleteCancelListener(this, vh))
                .setMessage(R.string.camera_delete_single_media)
                .setCancelable(true)
                .setOnCancelListener(new DeleteDismissListener(this, vh));
        // If creating or configuring the dialog throws, builder.show() builds and shows a fresh
        // dialog without the focus flags or the immersive setup.
        try {
            AlertDialog dialog = builder.create();
            // 先设置成无法focus状态
            dialog.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            dialog.show();
            BaseDialog.fullScreenImmersive(dialog.getWindow().getDecorView());
            // 弹窗后，恢复可focus状态
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        } catch (Exception e) {
            builder.show();
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (selectedHolder != null) {
            if (deleteOnRelease) {//为true时，弹出删除确认框
                showDeleteDialog(selectedHolder);
            } else {
                selectedHolder.itemView.setAlpha(1.0f);
                adapter.notifyDataSetChanged();
            }
        }
        // Resets all per-drag state so the next drag starts with the garbage view not hovered.
        selectedHolder = null;
        overGarbage = false;
        deleteOnRelease = false;
        dragStarted = false;

        // Reports the selection whenever clearView runs, including when no drag holder was
        // recorded.
        adapter.dispatchItemSelected();
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    // 设置此次触摸事件支持的拖拽方向：如果需要支持多个方向的拖动，则可以用符号1|2|4|8来实现
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Dragging is allowed in all four directions. The swipe flags are 0, so onSwiped is never
        // triggered.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void onChildDrawOver(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        super.onChildDrawOver(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        if (viewHolder == null) {
            return;
        }
        MediaAdapter.MediaViewHolder holder = (MediaAdapter.MediaViewHolder) viewHolder;
        //正在拖动时
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && isCurrentlyActive) {
            //将透明度设置成了30%
            holder.itemView.setAlpha(0.3f);
        } else {
            //否则恢复为不透明
            holder.itemView.setAlpha(1.0f);
        }
        // Set only after a release over the garbage view. Hit testing stops, so the garbage
        // highlight stays on while the item settles and the dialog opens.
        if (dragStarted) {
            return;
        }
        boolean isOverGarbage = isOverGarbage(holder.thumbnail);
        // The garbage view's selected state changes only when the hover state flips, not on every
        // frame.
        if (overGarbage == isOverGarbage) {
            return;
        }
        overGarbage = isOverGarbage;
        adapter.garbageView.setSelected(overGarbage);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        LogUtils.i("Multi","onMove " + viewHolder.getAdapterPosition() + ", " + target.getAdapterPosition());
        //当前选中的Positon为被拖动元素原来的位置
        if (adapter.selectedPosition == viewHolder.getAdapterPosition()) {
            adapter.selectedPosition = target.getAdapterPosition();
        }
        Collections.swap(adapter.mediaList, viewHolder.getAdapterPosition(), target.getAdapterPosition());
        adapter.notifyItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());

        int[] targetXY = new int[2];
        viewHolder.itemView.getLocationOnScreen(targetXY);
        adapter.dispatchDataChanged();
        return false;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        //当前操作是拖动
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {//拖动
            //通知开始交换位置
            if (adapter.itemListener != null) {
                adapter.itemListener.onItemSwapListener();
            }
            selectedHolder = viewHolder;
            //重置垃圾桶选中状态，直到拖动进入删除范围
            adapter.garbageView.setSelected(false);
            if (viewHolder.getAdapterPosition() != adapter.selectedPosition) {
                adapter.notifyItemChanged(adapter.selectedPosition);
            }
            adapter.selectedPosition = viewHolder.getAdapterPosition();
            lastSelected = adapter.selectedPosition;
        } else if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {//松开手指
            // The hover state at the moment of release decides whether clearView opens the delete
            // dialog.
            deleteOnRelease = overGarbage;
            if (deleteOnRelease) {
                dragStarted = true;
                selectedHolder.itemView.setVisibility(View.INVISIBLE);
            }
        }
    }
}
