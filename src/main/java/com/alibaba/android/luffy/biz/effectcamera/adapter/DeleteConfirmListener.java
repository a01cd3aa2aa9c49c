/*
 * Positive button of the delete-confirmation dialog: it removes the dragged item from the
 * adapter's list, restores the selection and the visuals, and reports the change.
 */
package com.alibaba.android.luffy.biz.effectcamera.adapter;

import android.content.DialogInterface;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final MediaDragCallback dragCallback;
    final RecyclerView.ViewHolder holder;

    DeleteConfirmListener(MediaDragCallback dragCallback, RecyclerView.ViewHolder holder) {
        this.dragCallback = dragCallback;
        this.holder = holder;
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        // The position is read when the button is pressed, from the holder's current adapter
        // position.
        int position = holder.getAdapterPosition();
        MediaAdapter adapter = dragCallback.adapter;
        adapter.mediaList.remove(position);
        adapter.notifyItemRemoved(position);
        // The selection goes back to the index recorded when the drag began, clamped to the new
        // last index. For example, with 3 items and index 2 selected and removed, the size becomes
        // 2 and the selection becomes 1.
        adapter.selectedPosition = dragCallback.lastSelected;
        if (adapter.selectedPosition >= adapter.mediaList.size()) {
            adapter.selectedPosition = adapter.mediaList.size() - 1;
        }
        adapter.notifyItemChanged(adapter.selectedPosition);
        adapter.dispatchDataChanged();
        adapter.garbageView.setSelected(false);
        // Undoes the INVISIBLE state set when the item was released over the garbage view.
        holder.itemView.setVisibility(View.VISIBLE);
    }
}
