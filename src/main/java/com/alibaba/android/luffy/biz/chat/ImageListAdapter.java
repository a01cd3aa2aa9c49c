/*
 * Shows image URLs as square Fresco drawee views of one fixed side length, and opens a full image
 * list at the tapped position. The adapter keeps its own copy of the URL list and builds a resized
 * ImageRequest for each bound row. Each view holder's click listener passes the whole list and the
 * row's position to RBActivityLauncherUtils.
 */
package com.alibaba.android.luffy.biz.chat;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.tools.ActivityStack;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.ArrayList;
import java.util.List;

public class ImageListAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Filled once in the constructor, so later changes to the caller's list do not show here. A
     * null list passed in throws at addAll.
     */
    private ArrayList<String> imageUrls = new ArrayList<>();
    /**
     * Side length in pixels, used both for the decode size and for the view's width and height.
     */
    private int imageSize;


    public ImageListAdapter(Context context, List<String> imageUrls, int imageSize) {
        this.context = context;
        this.imageUrls.addAll(imageUrls);
        this.imageSize = imageSize;
    }
    @Override
    public int getItemCount() {
        return imageUrls.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ImageViewHolder holder = (ImageViewHolder) viewHolder;

        // Asks Fresco to resize the decoded image to imageSize by imageSize rather than full
        // resolution.
        ImageRequest request = ImageRequestBuilder
                .newBuilderWithSource(Uri.parse(imageUrls.get(position)))
                .setResizeOptions(new ResizeOptions(imageSize, imageSize)).build();

        // Passing the old controller lets Fresco reuse it when a recycled holder is rebound to
        // another URL.
        PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(holder.imageView.getController())
                .build();

        holder.imageView.setController(controller);

        ViewGroup.LayoutParams params = holder.imageView.getLayoutParams();
        // Forces every cell to a square of imageSize, whatever size the layout file gives.
        params.width = params.height = imageSize;
        holder.imageView.setLayoutParams(params);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_image_list_more, parent, false);
        return new ImageViewHolder(view);
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView imageView;

        public ImageViewHolder(View itemView) {
            super(itemView);
            imageView = (SimpleDraweeView) itemView.findViewById(R.id.iv_image_list_item);
            // The listener is an instance field of the holder, assigned before this constructor
            // body runs, so it is already set when attached here.
            itemView.setOnClickListener(clickListener);
        }



        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The layout position can be -1 while the item has no position, so clicks then are
                // ignored.
                int position = ImageViewHolder.this.getLayoutPosition();
                if (position >= 0) {
                    RBActivityLauncherUtils.enterImageListActivity(context, imageUrls, position, false, true, false, true);
                    // Clears the enter and exit animation of whichever activity is now on top,
                    // which is the one just launched if the launch has already been pushed.
                    ActivityStack.getInstance().getTopActivity().overridePendingTransition(0, 0);
                }
            }
        };

    }
}
