/*
 * Runs when the delete dialog is cancelled without pressing a button. Like the cancel button, it
 * shows the hidden item again and clears the garbage highlight, leaving the list untouched.
 */
package com.alibaba.android.luffy.biz.effectcamera.adapter;

import android.content.DialogInterface;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

class DeleteDismissListener implements DialogInterface.OnCancelListener {
    final MediaDragCallback dragCallback;
    final RecyclerView.ViewHolder holder;

    DeleteDismissListener(MediaDragCallback dragCallback, RecyclerView.ViewHolder holder) {
        this.dragCallback = dragCallback;
        this.holder = holder;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        holder.itemView.setVisibility(View.VISIBLE);
        dragCallback.adapter.garbageView.setSelected(false);
    }
}
