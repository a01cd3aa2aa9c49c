/*
 * Abstract data source for a media grid, queried by position: subclasses must give the count,
 * URLs, type, duration, upload state and file size of each item. The other methods are optional
 * hooks with defaults: a video cover is needed, no face data, ratio 2, no rotation, no top
 * padding, no decoration, and an adaptive width and height unless fixed sizing is turned on.
 */
package com.alibaba.android.luffy.widget;

import android.view.View;

import com.alibaba.android.luffy.biz.effectcamera.bean.PicScanFaceBean;

import java.util.List;

public abstract class MediaGridAdapter {
    public abstract int size();
    public abstract boolean shouldShowPreview(int position);
    public abstract String getItemMediaUrl(int position);
    public abstract String getItemPreviewUrl(int position);
    public abstract String getItemVideoCover(int position);
    public abstract long getItemDuration(int position);
    public abstract boolean isItemUpLoading(int position);
    public abstract int getItemFileSize(int position);
    public boolean needVideoCover(int position){
        return true;
    }
    public abstract String getItemType(int position);
    /**
     * Null by default, meaning there is no face scan data for the item.
     */
    public List<PicScanFaceBean> getPicScanFaceList(int position){
        return null;
    }

    /**
     * The default 2 only matters when needFixWidthOrHeight returns true.
     */
    public int getImageRadio(int position){
        return 2;
    }
    public float getFirstMediaRatio(int position){
        return 1.0f;
    }
    public int getUserShowRotation(int position){
        return 0;
    }

    public int getItemHeight(int position){ //-1则自适应高度
        return -1;
    }
    /**
     * 是否需要做固定比例的拉伸
     * @param position
     * @return 如果为true则按照getImageRadio判定，否则不判定
     */
    public boolean needFixWidthOrHeight(int position){
        return false;
    }
    public int getItemWidth(int position){ //-1则自适应宽度
        return -1;
    }
    public int getPaddingTopWhenFixStart(int position){
        return 0;
    }
    /**
     * Null by default, so no decoration view is added to the item.
     */
    public View getItemDecoration(int position){
        return null;
    }
}
