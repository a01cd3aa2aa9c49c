package com.alibaba.android.luffy.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.amap.api.maps.TextureMapView;

/**
 * Keeps only the two-argument constructor, so it is inflated from layouts.
 */
public class MapTextureView extends TextureMapView {

    public MapTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
