/*
 * Negative button of the delete-confirmation dialog: it shows again the dragged item, which was
 * hidden when released over the garbage view, and clears the garbage view's highlight, leaving the
 * list and the selection untouched.
 */
package com.alibaba.android.luffy.biz.effectcamera.adapter;

import android.content.DialogInterface;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

class DeleteCancelListener implements DialogInterface.OnClickListener {
    final MediaDragCallback dragCallback;
    final RecyclerView.ViewHolder holder;

    DeleteCancelListener(MediaDragCallback dragCallback, RecyclerView.ViewHolder holder) {
        this.dragCallback = dragCallback;
        this.holder = holder;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        holder.itemView.setVisibility(View.VISIBLE);
        dragCallback.adapter.garbageView.setSelected(false);
    }
}
