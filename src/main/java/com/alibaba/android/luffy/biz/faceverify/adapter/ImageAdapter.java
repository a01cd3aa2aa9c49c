/*
 * Backs an adapter view of image tiles for choosing a photo. Row 0 is always drawn as a camera
 * tile, whatever its bean holds. Each later row loads its image file through Fresco, downscaled to
 * about 100 dp, with overlays chosen by the bean's own flags. setImageList copies the caller's
 * list and triggers a redraw, and getView reuses recycled rows through a holder kept in the row's
 * tag.
 */
package com.alibaba.android.luffy.biz.faceverify.adapter;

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
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.ArrayList;
import java.util.List;

public class ImageAdapter extends BaseAdapter {

    private List<ImageBean> mImageList;
    private Context mContext;
    /**
     * Decode size in pixels for tile images, converted from 100 dp once at construction so that
     * each fetched bitmap is bounded near this size rather than the full photo.
     */
    private int avatarWidth;
    private int avatarHeight;

    public ImageAdapter(Context context) {
        this.mContext = context;
        this.mImageList = new ArrayList<>();
        this.avatarWidth = DensityUtil.dip2px(context, 100);
        this.avatarHeight = DensityUtil.dip2px(context, 100);
    }

    public void setImageList(List<ImageBean> mList) {
        this.mImageList.clear();
        this.mImageList.addAll(mList);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mImageList.size();
    }

    @Override
    public Object getItem(int position) {
        return mImageList.get(position);
    }

    /**
     * Always returns 0, so item ids do not tell rows apart.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Holds the views found in one inflated row and is stored as the row's tag, so recycled rows
     * skip the findViewById lookups.
     */
    private class ImageHolder {
        private SimpleDraweeView image;
        private SimpleDraweeView bgImage;
        private TextView scoreText;
        private TextView pathText;
        private TextView mCameraText;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageBean bean = mImageList.get(position);
        String path = bean.getPath();
        ImageHolder holder;
        // A null convertView means a fresh row must be inflated. Otherwise the recycled row's
        // holder is reused, and the views below must be reset because they may still show another
        // position's state.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_image_choose_layout, parent, false);
            holder = new ImageHolder();
            holder.image = (SimpleDraweeView) convertView.findViewById(R.id.iv_image_choose_item);
            holder.bgImage = (SimpleDraweeView) convertView.findViewById(R.id.iv_image_choose_item_bg);
            holder.mCameraText = (TextView) convertView.findViewById(R.id.tv_image_camera);
            holder.scoreText = (TextView) convertView.findViewById(R.id.tv_image_verify_score);
            holder.pathText = (TextView) convertView.findViewById(R.id.tv_image_verify_path);
            convertView.setTag(holder);
        } else {
            holder = (ImageHolder) convertView.getTag();
        }
        // The first position is the camera entry, and its bean's path and flags are not used for
        // drawing. CENTER_INSIDE on a colored background keeps the camera icon from being cropped.
        if (position == 0) {
            LogUtils.e("ImageAdapter", " position = 0");
            holder.mCameraText.setVisibility(View.VISIBLE);
            holder.scoreText.setVisibility(View.GONE);
            holder.image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            holder.image.setBackgroundColor(mContext.getResources().getColor(R.color.face_link_dynamic_avatar_border_color));
            holder.image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ico_cover_camera));
            holder.bgImage.setVisibility(View.GONE);
        } else {
            // Visibility of the camera label, score text and background view is set on every
            // branch, because a recycled row can carry them over from the camera tile or from
            // another image.
            holder.mCameraText.setVisibility(View.GONE);
            holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.image.setTag(path);
            // The score overlay is hidden for images flagged as the user's own. For other images
            // it shows an empty string once verified and a detecting message until then.
            if (bean.isYourself()) {
                holder.scoreText.setVisibility(View.GONE);
                holder.bgImage.setVisibility(View.GONE);
            } else {
                holder.scoreText.setVisibility(View.VISIBLE);
                holder.bgImage.setVisibility(View.VISIBLE);
                if (bean.isVerify()) {
                    holder.scoreText.setText("");
                } else {
                    holder.scoreText.setText(mContext.getResources().getString(R.string.face_link_live_detecting));
                }
            }
            // An empty path falls back to the camera drawable on a colored background and clears
            // the path text.
            if (!TextUtils.isEmpty(path)) {
                // The request reads the local file and asks the pipeline to resize to the avatar
                // size, which limits decoded bitmap memory for large photos.
                ImageRequest request = ImageRequestBuilder
                        .newBuilderWithSource(Uri.parse("file://" + path))
                        .setResizeOptions(new ResizeOptions(avatarWidth, avatarHeight))
                        .build();
                // Passing the old controller lets Fresco reuse it when a recycled row's view is
                // bound to a new image.
                PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                        .setImageRequest(request)
                        .setOldController(holder.image.getController())
                        .build();
                holder.image.setController(controller);
                holder.pathText.setText(path);
            } else {
                holder.image.setBackgroundColor(mContext.getResources().getColor(R.color.face_link_dynamic_avatar_border_color));
                holder.image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ico_cover_camera));
                holder.pathText.setText("");
            }
        }
        return convertView;
    }
}
