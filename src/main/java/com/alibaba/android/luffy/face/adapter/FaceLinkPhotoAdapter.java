/*
 * A BaseAdapter for a list or grid that shows local image files as thumbnails. setImageList
 * replaces the whole set of ImageBean entries and refreshes; getView reuses convertView through a
 * tagged holder and loads each file through Fresco with a resize request. Each image is decoded
 * down to about 120 by 120 pixels rather than at full size.
 */
package com.alibaba.android.luffy.face.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.faceverify.model.ImageBean;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.ArrayList;
import java.util.List;

public class FaceLinkPhotoAdapter extends BaseAdapter {


    private Context context;
    /**
     * Filled only through setImageList; getView reads from it by position.
     */
    private List<ImageBean> images;

    /**
     * Target size passed to ResizeOptions so Fresco decodes a smaller bitmap.
     */
    private int imageWidth = 120;
    private int imageHeight = 120;

    public FaceLinkPhotoAdapter(Context context) {
        this.context = context;
        images = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageBean imageBean = images.get(position);
        PhotoViewHolder holder;
        // A new row is inflated only when there is no view to recycle; the holder is stored as the
        // tag for later reuse.
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_face_link_photo, parent, false);
            holder = new PhotoViewHolder();
            holder.photo = (SimpleDraweeView) convertView.findViewById(R.id.iv_face_link_photo_item);
            convertView.setTag(holder);
        } else {
            holder = (PhotoViewHolder) convertView.getTag();
        }
        ImageRequest imageRequest = ImageRequestBuilder
                .newBuilderWithSource(Uri.parse("file://" + imageBean.getPath()))
                .setResizeOptions(new ResizeOptions(imageWidth, imageHeight))
                .build();
        PipelineDraweeController controller = (PipelineDraweeController) Fresco
                .newDraweeControllerBuilder()
                .setImageRequest(imageRequest)
                .setOldController(holder.photo.getController())
                .build();
        holder.photo.setController(controller);
        return convertView;
    }


    /**
     * Entries are copied into the adapter's own list, replacing any previous ones.
     */
    public void setImageList(List<ImageBean> imageBeans) {
        images.clear();
        images.addAll(imageBeans);
        notifyDataSetChanged();
    }

    private class PhotoViewHolder {

        private SimpleDraweeView photo;
    }
}
