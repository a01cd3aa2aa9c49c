/*
 * Sizes and fills a banner image inside a list item view. The constructor only stores the item
 * view, so initBannerEntryView must run before setBannerEntryView: it looks up the image view and
 * fixes its size from getBannerSize, and setBannerEntryView uses that view without a null check.
 */
package com.alibaba.android.luffy.biz.feedadapter.utils;

import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.luffy.R;
import com.alibaba.android.rainbow_data_remote.model.bean.BannerResourceBean;
import com.alibaba.rainbow.commonui.DisplayUtils;
import com.facebook.drawee.view.SimpleDraweeView;

public class BannerEntryHolder {

    private SimpleDraweeView bannerView;
    private View itemView;

    public BannerEntryHolder(View itemView) {
        this.itemView = itemView;
    }

    public static int[] getBannerSize() {
        int width = DisplayUtils.getScreenWidthPx() - DisplayUtils.dp2px(15.0f) * 2;
        // Keeps a 345:100 width-to-height ratio with integer division; for example, on a 1080 px
        // screen where 15 dp is 45 px, the width is 990 and the height is 99000 / 345 = 286.
        int height = width * 100 / 345;
        int[] result = new int[2];
        result[0] = width;
        result[1] = height;
        return result;
    }

    public int getBannerHeight() {
        int height = 0;
        if (bannerView != null && bannerView.getLayoutParams() != null) {
            // Returns 0 until initBannerEntryView has found the view and its layout params.
            height = bannerView.getLayoutParams().height;
        }
        return height;
    }

    public void initBannerEntryView() {
        bannerView = (SimpleDraweeView) itemView.findViewById(R.id.iv_fence_banner_view);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) bannerView.getLayoutParams();
        int[] imageSize = getBannerSize();
        params.width = imageSize[0];
        params.height = imageSize[1];
        bannerView.setLayoutParams(params);
    }

    public void setBannerEntryView(final BannerResourceBean bannerResourceBean) {
        if (bannerResourceBean != null) {
            bannerView.setImageURI(bannerResourceBean.getResourceUrl());
        }
    }
}
