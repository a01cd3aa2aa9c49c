/*
 * BaseAdapter that fills a grid of image thumbnails from ImageBean paths. Rows are reused through
 * a holder stored in each view's tag. Each getView hides the optional labels and background, then
 * either loads the file through Fresco at a fixed 80dp thumbnail size or, for an empty path, shows
 * a camera icon placeholder. setImageList replaces the list and notifies the view.
 */
package com.alibaba.android.luffy.face.verify.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.faceverify.model.ImageBean;
import com.alibaba.android.luffy.tools.DensityUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.ArrayList;
import java.util.List;

public class ImageChooseAdapter extends BaseAdapter {

    /**
     * Caches a row's child views so recycled rows skip findViewById.
     */
    private class ImageChooseViewHolder {
        private SimpleDraweeView imageView;
        private SimpleDraweeView backgroundView;
        private TextView cameraLabel;
        private TextView scoreLabel;
        private TextView pathLabel;
    }

    private Context context;
    private List<ImageBean> images;
    private int thumbWidth;
    private int thumbHeight;

    public ImageChooseAdapter(Context c) {
        context = c;
        images = new ArrayList<>();
        // Thumbnail size in pixels is converted from 80dp once, at construction, and reused for
        // every request.
        thumbWidth = DensityUtil.dip2px(c, 80.0f);
        thumbHeight = DensityUtil.dip2px(c, 80.0f);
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
        // Every row reports id 0, so ids can't tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A null or empty path selects the placeholder cell below.
        String path = images.get(position).getPath();
        ImageChooseViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.item_image_choose_layout, parent, false);

            holder = new ImageChooseViewHolder();

            holder.imageView = (SimpleDraweeView)convertView.findViewById(R.id.iv_image_choose_item);
            holder.backgroundView = (SimpleDraweeView)convertView.findViewById(R.id.iv_image_choose_item_bg);
            holder.cameraLabel = (TextView)convertView.findViewById(R.id.tv_image_camera);
            holder.scoreLabel = (TextView)convertView.findViewById(R.id.tv_image_verify_score);
            holder.pathLabel = (TextView)convertView.findViewById(R.id.tv_image_verify_path);

            convertView.setTag(holder);
        }
        else {
            holder = (ImageChooseViewHolder)convertView.getTag();
        }

        // Recycled rows keep their earlier visibility, so these resets run on every call before
        // binding.
        holder.cameraLabel.setVisibility(View.GONE);
        holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Tags the image view with the path it is meant to show, including an empty one.
        holder.imageView.setTag(path);
        holder.scoreLabel.setVisibility(View.GONE);
        holder.backgroundView.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(path)) {
            // ResizeOptions asks Fresco to decode near thumbnail size instead of full resolution.
            ImageRequest request = ImageRequestBuilder
                    .newBuilderWithSource(Uri.parse("file://" + path))
                    .setResizeOptions(new ResizeOptions(thumbWidth, thumbHeight))
                    .build();

            // Passing the old controller lets Fresco reuse it for the recycled view.
            PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                    .setImageRequest(request)
                    .setOldController(holder.imageView.getController())
                    .build();

            holder.imageView.setController(controller);
            holder.pathLabel.setText(path);
        }
        else {
            // The placeholder sets a background color and camera drawable directly and clears the
            // path label.
            holder.imageView.setBackgroundColor(context.getResources().getColor(R.color.face_link_dynamic_avatar_border_color));
            holder.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ico_cover_camera));
            holder.pathLabel.setText("");
        }
        return convertView;
    }

    /**
     * A null list just empties the adapter.
     */
    public void setImageList(List<ImageBean> imageList) {
        images.clear();
        if (imageList != null) {
            images.addAll(imageList);
        }

        notifyDataSetChanged();
    }
}
