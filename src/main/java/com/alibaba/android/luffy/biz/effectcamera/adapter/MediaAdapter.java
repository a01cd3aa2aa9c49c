/*
 * Binds a list of MediaBean thumbnails and tracks one selected index, which is shown with an
 * overlay. It wires long-press drag for reordering and deletion through an ItemTouchHelper driven
 * by MediaDragCallback. The package-private fields (mediaList, selectedPosition, garbageView,
 * location, itemListener) are shared with that callback and the delete dialog listeners, which
 * modify them directly. Taps report through dispatchItemSelected, and reorders and deletions
 * through dispatchDataChanged. The callback uses garbageView as soon as a drag starts, so it is
 * expected to be set before then.
 */
package com.alibaba.android.luffy.biz.effectcamera.adapter;

import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.effectcamera.bean.MediaBean;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.ArrayList;
import java.util.List;

public class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.MediaViewHolder> {

    private final int TYPE_NONE = 0;
    private final int TYPE_ITEM = 1;
    private final int TYPE_ADD = 2;

    //当前选中的位置
    int selectedPosition = 0;
    private int borderWidth;

    List<MediaBean> mediaList = new ArrayList<>();
    ImageView garbageView;
    /**
     * Screen coordinates of the garbage view. MediaDragCallback fills them on its first hit test
     * and does not refresh them afterwards.
     */
    int[] location;
    MediaActionListener itemListener;
    private ItemTouchHelper touchHelper;
    private int thumbSize;
    private int firstItemPadding;

    public MediaAdapter(@NonNull RecyclerView recyclerView) {
        // The callback keeps a reference to this adapter. Attaching it in the constructor enables
        // long-press drag on the given RecyclerView right away.
        touchHelper = new ItemTouchHelper(new MediaDragCallback(this));
        borderWidth = SystemUtils.dp2px(RBApplication.getInstance(), 2.0f);
        touchHelper.attachToRecyclerView(recyclerView);
        // thumbSize (48dp) is the decode size for thumbnails. firstItemPadding (20dp) is the left
        // padding applied only to position 0.
        thumbSize = SystemUtils.dp2px(RBApplication.getInstance(), 48.0f);
        firstItemPadding = SystemUtils.dp2px(RBApplication.getInstance(), 20.0f);
    }

    /**
     * Reports the current selectedPosition after the list contents change; it is called after each
     * reorder step and after a deletion.
     */
    final void dispatchDataChanged() {
        if (this.itemListener != null) {
            this.itemListener.onDataChangeListener(selectedPosition);
        }
    }

    final void dispatchItemSelected() {
        if (this.itemListener != null) {
            this.itemListener.onItemSelected(selectedPosition);
        }
    }

    private void applyBorder(MediaViewHolder holder, int type) {
        GenericDraweeHierarchy hierarchy = holder.thumbnail.getHierarchy();
        RoundingParams roundingParams = hierarchy.getRoundingParams();
        int width = 0;
        if (type == TYPE_ITEM) {
            width = borderWidth;
        } else if (type == TYPE_NONE) {
            width = 0;
        } else {
            width = borderWidth;
            roundingParams.setBorderColor(0xFF28FA9B);
        }
        roundingParams.setBorderWidth(width);
        hierarchy.setRoundingParams(roundingParams);
        holder.thumbnail.setHierarchy(hierarchy);
    }

    @Override
    public int getItemCount() {
        return mediaList.size();
    }

    /**
     * Returns the live backing list, not a copy, so a caller's changes reach the adapter without
     * any notify call.
     */
    public List<MediaBean> getList() {
        return mediaList;
    }

    /**
     * Copies the given items into the internal list and selects the last one; for example, 5 items
     * select index 4. A null or empty list leaves the list empty and the selection at 0.
     */
    public void refreshData(List<MediaBean> list) {
        mediaList.clear();
        if (list != null) {
            mediaList.addAll(list);
        }
        selectedPosition = mediaList.size() - 1;
        if (selectedPosition < 0) {
            selectedPosition = 0;
        }
        notifyDataSetChanged();
    }

    /**
     * Does nothing if the position is already selected. Otherwise it rebinds both the old and the
     * new index so their overlays update. The position is not range-checked.
     */
    public void setCurrentPosition(int position) {
        if (selectedPosition == position) {
            return;
        }
        notifyItemChanged(selectedPosition);
        selectedPosition = position;
        notifyItemChanged(selectedPosition);
    }

    public void setGarbageView(ImageView garbageView) {
        this.garbageView = garbageView;
    }

    public void setItemTouchListener(MediaActionListener itemListener) {
        this.itemListener = itemListener;
    }

    @Override
    public void onBindViewHolder(MediaViewHolder holder, int position) {
        // Resets visibility because a view hidden by a release over the garbage view can come back
        // here.
        holder.itemView.setVisibility(View.VISIBLE);
        MediaBean mediaBean = mediaList.get(position);
        String previewPath = mediaBean.getPreviewPath();
        // The tag holds the last path loaded into this view, so rebinding the same path does not
        // restart the image load. An empty path leaves whatever image was shown before.
        if (!TextUtils.isEmpty(previewPath) && !previewPath.equals(holder.thumbnail.getTag())) {
            // The local path is loaded as a file URI and decoded down to a square of thumbSize.
            ImageRequest request = ImageRequestBuilder
                    .newBuilderWithSource(Uri.parse("file://" + previewPath))
                    .setResizeOptions(new ResizeOptions(thumbSize, thumbSize))
                    .build();
            // Passing the old controller lets Fresco reuse it instead of building a new one for
            // each bind.
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setOldController(holder.thumbnail.getController())
                    .setImageRequest(request)
                    .build();
            holder.thumbnail.setController(controller);
            holder.thumbnail.setTag(previewPath);
        }
        if (selectedPosition == position) {
            holder.overlay.setVisibility(View.VISIBLE);
        } else {
            holder.overlay.setVisibility(View.GONE);
        }
        // Only the first item gets left padding, and every other position resets it to 0 because
        // views are reused.
        if (position == 0) {
            holder.itemView.setPadding(firstItemPadding, 0, 0, 0);
        } else {
            holder.itemView.setPadding(0, 0, 0, 0);
        }
    }

    @Override
    public MediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_publish_multimedia, parent, false);
        return new MediaViewHolder(view);
    }

    /**
     * Receives tap selections, the start of a drag, and changes to list contents; each method with
     * a position gets the adapter's selectedPosition.
     */
    public interface MediaActionListener {
        void onItemSelected(int position);
        void onItemSwapListener();
        void onDataChangeListener(int position);
    }

    public class MediaViewHolder extends RecyclerView.ViewHolder {
        View overlay;
        SimpleDraweeView thumbnail;

        public MediaViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.ipm_pic);
            overlay = itemView.findViewById(R.id.ipm_overlay);
            // A tap first rebinds the old selection, then stores the tapped index read at click
            // time, rebinds it, and reports it. Both assignments on the next line write the same
            // outer field.
            thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyItemChanged(selectedPosition);
                    selectedPosition = getMediaAdapter().selectedPosition = getAdapterPosition();
                    notifyItemChanged(selectedPosition);
                    dispatchItemSelected();
                }
            });
        }

        final MediaAdapter getMediaAdapter() {
            return MediaAdapter.this;
        }
    }
}
