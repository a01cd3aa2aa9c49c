/*
 * Builds one list cell in code: a square FrameLayout holding the item's image, loaded from a URL
 * or a resource, with two small download badges in its bottom-right corner. A white ring
 * background marks the selected state. Callers set the image, the ring and each badge's visibility
 * themselves; the view keeps no record of which item it shows.
 */
package com.alibaba.android.luffy.biz.effectcamera.faceunity.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * One entry of the animoji effect (or filter) list: the item's icon, a ring when selected, and
 * badges for "to download" and "downloading".
 */
public class EffectAndFilterItemView extends FrameLayout {
    private final SimpleDraweeView iconView;
    private final ImageView downloadFlag;
    private final ImageView downloadingFlag;
    private final GradientDrawable selectedBackground = new GradientDrawable();

    public EffectAndFilterItemView(Context context, int recyclerViewType) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        // Side length in pixels is 56 dp for the filter list and 64 dp otherwise; at density 3
        // that is 168 or 192 px. The 3 dp padding keeps the icon inside the ring.
        int size = (int) ((recyclerViewType == EffectAndFilterSelectAdapter.RECYCLEVIEW_TYPE_FILTER ? 56 : 64) * density);
        setLayoutParams(new LayoutParams(size, size));
        int padding = (int) (3 * density);
        setPadding(padding, padding, padding, padding);
        selectedBackground.setShape(GradientDrawable.OVAL);
        // An oval with only a 2 dp white stroke and no fill, so the icon shows through it.
        selectedBackground.setStroke((int) (2 * density), Color.WHITE);

        iconView = new SimpleDraweeView(context);
        addView(iconView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Both badges share the same slot and the same 16 dp size. When both are visible, the
        // downloading badge, added last, is drawn on top.
        int badge = (int) (16 * density);
        downloadFlag = new ImageView(context);
        downloadFlag.setImageResource(android.R.drawable.stat_sys_download_done);
        addView(downloadFlag, new LayoutParams(badge, badge, Gravity.END | Gravity.BOTTOM));
        downloadingFlag = new ImageView(context);
        downloadingFlag.setImageResource(android.R.drawable.stat_sys_download);
        addView(downloadingFlag, new LayoutParams(badge, badge, Gravity.END | Gravity.BOTTOM));
    }

    public void setSelectedBackground() {
        setBackground(selectedBackground);
    }

    public void setUnselectedBackground() {
        setBackground(null);
    }

    public void setItemUrl(String url) {
        iconView.setImageURI(url);
    }

    public void setItemIcon(int resId) {
        iconView.setActualImageResource(resId);
    }

    /**
     * Takes a View visibility constant such as VISIBLE or GONE.
     */
    public void setDownloadFlagVisiable(int visibility) {
        downloadFlag.setVisibility(visibility);
    }

    public void setDownloadingFlagVisiable(int visibility) {
        downloadingFlag.setVisibility(visibility);
    }
}
