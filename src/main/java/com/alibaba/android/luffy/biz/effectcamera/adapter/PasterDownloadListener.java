/*
 * Updates one StickerAdapter row as a sticker download progresses. On start, the progress view
 * appears. On failure, the bean's status is set to 3 and the download icon is shown again. On
 * success, the adapter's download listener is told, both views are hidden, two analytics events
 * are logged, and the item is selected if it is still the row the user last clicked. UI changes
 * are posted through runOnUiThread of the icon view's context, so that context must be an
 * Activity.
 */
package com.alibaba.android.luffy.biz.effectcamera.adapter;

import android.app.Activity;
import android.view.View;

import com.alibaba.android.luffy.biz.effectcamera.utils.DownloadListener;
import com.alibaba.android.luffy.tools.ActivityStack;
import com.alibaba.android.rainbow_infrastructure.realm.bean.FodderItemBean;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;

import java.util.HashMap;
import java.util.Map;

class PasterDownloadListener implements DownloadListener {
    final StickerAdapter.StickerViewHolder holder;
    final FodderItemBean bean;
    final StickerAdapter adapter;
    final int position;
    final View itemView;

    PasterDownloadListener(StickerAdapter adapter, StickerAdapter.StickerViewHolder holder,
                           FodderItemBean bean, int position, View itemView) {
        this.adapter = adapter;
        this.holder = holder;
        this.bean = bean;
        this.position = position;
        this.itemView = itemView;
    }

    @Override
    public void downloadFailed() {
        ((Activity) holder.iconView.getContext()).runOnUiThread(() -> {
            bean.setStatus(3);
            holder.downloadProgress.setVisibility(View.GONE);
            holder.downloadIcon.setVisibility(View.VISIBLE);
        });
    }

    @Override
    public void downloadStart() {
        ((Activity) holder.iconView.getContext()).runOnUiThread(() -> holder.downloadProgress.setVisibility(View.VISIBLE));
    }

    @Override
    public void downloadSuccess() {
        // The adapter's listener is called directly on the thread that reports success, before any
        // UI work is posted.
        if(adapter.downloadListener != null){
            adapter.downloadListener.onDownloadComplete(bean, position);
        }
        ((Activity) holder.iconView.getContext()).runOnUiThread(() -> {
            holder.downloadProgress.setVisibility(View.GONE);
            holder.downloadIcon.setVisibility(View.GONE);
            // The first event needs the top activity and is skipped when there is none. The second
            // event is logged in either case.
            if(ActivityStack.getInstance().getTopActivity() != null){
                AnalyticsTracker.onEventPaster(ActivityStack.getInstance().getTopActivity(), "paster_download", bean.getId() +"_" + bean.getName());
            }
            Map params = new HashMap<>();
            params.put("stickerName", bean.getId() +"_" + bean.getName());
            AnalyticsTracker.onUTPageClick("Page_LANFxCamera", "paster_download", params);
            // The position was fixed when this listener was created and is compared with the
            // adapter's clickedPosition when the download finishes. If another row was clicked in
            // between, the finished sticker is not selected automatically.
            if (position == adapter.clickedPosition) {
                adapter.selectItem(itemView.getContext(), holder, bean, position);
            }
        });
    }
}
