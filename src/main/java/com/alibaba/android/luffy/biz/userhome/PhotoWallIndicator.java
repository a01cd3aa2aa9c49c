/*
 * Builds a row of rounded photo thumbnails for a user's photo wall, rebuilt from scratch on every
 * setPhotoList call. setPhotoList copies the list, decides whether the wall belongs to the
 * signed-in user by comparing the id with UserManager's uid, and then calls refreshItems.
 * refreshItems first settles visibility for itself and the optional divider through shouldGone,
 * then adds at most six photo views, or the user's avatar, plus an optional trailing plus item.
 * Each child is tagged with its position, and onClick forwards that tag to the registered
 * listener. getParams reads photoList and isSelfWall, so both must be updated before any child is
 * added.
 */
package com.alibaba.android.luffy.biz.userhome;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.tools.OssImageUrlBuilder;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.luffy.widget.MediaData;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.rainbow.commonui.DisplayUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class PhotoWallIndicator extends LinearLayout implements View.OnClickListener {

    private static final String LOG_TAG = "PhotoWallIndicator";
    public static final int NO_BACKGROUND = -1;
    public static final int AVATAR_POSITION = -2;
    private static final int MAX_VISIBLE_COUNT = 6;
    private static final int ITEM_SIZE_PX = DisplayUtils.dp2px(60.0F);
    /**
     * With 60dp items and six slots this is a sixth of the item size, about 10dp; it is used both
     * as the left margin and as the corner radius.
     */
    private static final int ITEM_SPACING_PX = ITEM_SIZE_PX / MAX_VISIBLE_COUNT;
    /**
     * Owned copy; setPhotoList clears and refills it, so the caller's list object is never kept.
     */
    private List<MediaData> photoList = new ArrayList<>();
    private boolean isSelfWall = false;

    private OnIndicatorItemClickedListener itemClickListener;
    private View divider;

    public PhotoWallIndicator(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    private void addPhotoView(String url, int background, int position) {
        SimpleDraweeView simpleDraweeView = new SimpleDraweeView(getContext());
        simpleDraweeView.setLayoutParams(getParams(position));
        // Requests a thumbnail at twice the item size in pixels, for example 120dp worth for a
        // 60dp item.
        simpleDraweeView.setImageURI(OssImageUrlBuilder.getThumbnailUrl(url, ITEM_SIZE_PX * 2, false));
        RoundingParams roundingParams = new RoundingParams();
        roundingParams.setRoundAsCircle(true);
        simpleDraweeView.setHierarchy(GenericDraweeHierarchyBuilder.newInstance(getResources())
                .setRoundingParams(RoundingParams.fromCornersRadius(ITEM_SPACING_PX))
                .build());
        // Only a positive resource id sets a background, so NO_BACKGROUND (-1) leaves the view
        // without one.
        if (background > 0) {
            simpleDraweeView.setBackground(getResources().getDrawable(background));
        }
        simpleDraweeView.setClickable(true);
        simpleDraweeView.setOnClickListener(this);
        // The tag is the value onClick later passes to the listener.
        simpleDraweeView.setTag(position);
        addView(simpleDraweeView);
    }

    private void addImageResView(int resId, int background, int position) {
        ImageView imageView = new ImageView(getContext());
        imageView.setLayoutParams(getParams(position));
        imageView.setImageResource(resId);
        if (background > 0) {
            imageView.setBackground(getResources().getDrawable(background));
        }
        imageView.setClickable(true);
        imageView.setOnClickListener(this);
        imageView.setTag(position);
        addView(imageView);
    }

    private void refreshItems(boolean isSelfWall){
        // Children are cleared before the visibility check, so a hidden indicator keeps no stale
        // thumbnails.
        removeAllViews();

        if(updateVisibility(isSelfWall)){
            return;
        }

        if(photoList.isEmpty() && isSelfWall){
            // An empty own wall shows the user's avatar, reported to clicks as AVATAR_POSITION
            // (-2).
            addPhotoView(UserManager.getInstance().getUserAvatar(), NO_BACKGROUND, AVATAR_POSITION);
        }else {
            for(int i = 0; i < photoList.size() && i < MAX_VISIBLE_COUNT; i ++){
                // Uses the cover URL when it is non-null, otherwise the media URL.
                if(photoList.get(i).getCoverUrl() != null) {
                    addPhotoView(photoList.get(i).getCoverUrl(), NO_BACKGROUND, i);
                }else{
                    addPhotoView(photoList.get(i).getMediaUrl(), NO_BACKGROUND, i);
                }
            }
        }
        // The plus item is tagged -1. An empty own wall therefore shows the avatar followed by the
        // plus.
        if(isSelfWall && photoList.size() < MAX_VISIBLE_COUNT){
            addImageResView(R.drawable.round_plus, NO_BACKGROUND, -1);
        }
    }

    private boolean updateVisibility(boolean isSelfWall){
        boolean gone = shouldGone(isSelfWall, photoList);
        setVisibility(gone ? GONE : VISIBLE);

        if(divider != null){
            divider.setVisibility(gone ? GONE : VISIBLE);
        }
        return gone;
    }

    /**
     * The own wall is never hidden. Other walls show with three or more items and hide with zero
     * or one. With exactly two, they hide when the second item's media URL is empty or equals
     * "-1". The list must be non-null when isSelfWall is false.
     */
    public static boolean shouldGone(boolean isSelfWall, List<MediaData> list){
        if(isSelfWall){ // 保留 '+' 号
            return false;
        }

        if(list.size() > 2){
            return false;
        }else if(list.size() == 2){
            String url = list.get(1).getMediaUrl();
            return TextUtils.isEmpty(url) || url.equals("-1");
        }else{
            return true;
        }
    }

    public LayoutParams getParams(int position) {
        // Only the last child gets a right margin. Example: another user's wall with 4 photos puts
        // it on position 3. An own wall with 4 photos puts it on the plus item instead, because
        // the plus item's position -1 equals NO_BACKGROUND. An own wall with 8 photos has no plus,
        // so position 5 gets it.
        boolean showMorePlus = isSelfWall && photoList.size() < MAX_VISIBLE_COUNT;
        boolean last = position == Math.min(photoList.size(), MAX_VISIBLE_COUNT) - 1 && !showMorePlus;
        last = last || position == NO_BACKGROUND;
        LayoutParams params =
                new LayoutParams(ITEM_SIZE_PX, ITEM_SIZE_PX);
        params.setMargins(ITEM_SPACING_PX, 0, last ? ITEM_SPACING_PX : 0, 0);
        return params;
    }

    @Override
    public void onClick(View v) {
        // Every child added here is tagged with an Integer, so the cast holds.
        int position = (int) v.getTag();
        if(itemClickListener != null){
            itemClickListener.onIndicatorItemClicked(position);
        }else{
            LogUtils.e(LOG_TAG, "indicator clicked but no listener…");
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
    }

    public void setDivider(View divider) {
        this.divider = divider;
    }

    public void setOnIndicatorItemClickedListener(OnIndicatorItemClickedListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setPhotoList(List<MediaData> photoList, long userId) {
        // A uid that differs or is null makes this false, so the wall is treated as someone
        // else's.
        boolean isSelf = String.valueOf(userId).equals(UserManager.getInstance().getUid());
        this.isSelfWall = isSelf;
        this.photoList.clear();
        if(photoList != null) {
            this.photoList.addAll(photoList);
        }
        refreshItems(isSelf);
    }

    public interface OnIndicatorItemClickedListener {
        void onIndicatorItemClicked(int position);
    }
}
