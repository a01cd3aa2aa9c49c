/*
 * Shows local image files in a BaseAdapter-backed grid or list, decoding each one at a reduced
 * size through Fresco. setImageList replaces the whole list and refreshes, and getView reuses row
 * views through a tag-held PhotoHolder. Each row loads its file path with a new controller that
 * takes over the previous one on the same view.
 */
package com.alibaba.android.luffy.biz.facelink.adapter;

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

    private Context mContext;
    private List<ImageBean> mImageList;

    /**
     * Decode size in pixels passed to ResizeOptions, so large photos are downscaled before
     * display.
     */
    private int avatarWidth = 120;
    private int avatarHeight = 120;

    public FaceLinkPhotoAdapter(Context context) {
        mContext = context;
        mImageList = new ArrayList<>();
    }

    /**
     * The incoming list is copied into the adapter's own list, so later changes to the caller's
     * list are not seen.
     */
    public void setImageList(List<ImageBean> list) {
        mImageList.clear();
        mImageList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mImageList.size();
    }

    @Override
    public Object getItem(int i) {
        return mImageList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports the same id.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final ImageBean bean = mImageList.get(i);
        PhotoHolder viewHolder = null;
        // A fresh view is inflated only when none is offered for reuse; otherwise its holder is
        // read back from the tag.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_face_link_photo, viewGroup, false);
            viewHolder = new PhotoHolder();
            viewHolder.image = (SimpleDraweeView) view.findViewById(R.id.iv_face_link_photo_item);
            view.setTag(viewHolder);
        } else {
            viewHolder = (PhotoHolder) view.getTag();
        }
        // The stored path is turned into a file URI by prefixing the file scheme.
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse("file://" + bean.getPath()))
                .setResizeOptions(new ResizeOptions(avatarWidth, avatarHeight))
                .build();
        PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                .setImageRequest(imageRequest)
                .setOldController(viewHolder.image.getController())
                .build();

        viewHolder.image.setController(controller);
        return view;
    }

    private class PhotoHolder {
        private SimpleDraweeView image;
    }
}
