/*
 * Describes one selectable filter: a display name, an asset icon Uri and the GPUImageFilter
 * subclass to use for it.
 */
package com.alibaba.android.luffy.biz.effectcamera.bean;

import android.net.Uri;

import com.alibaba.android.luffy.biz.effectcamera.glutils.GPUImageFilter;
import com.alibaba.android.luffy.biz.effectcamera.utils.FileUtils;

public class FilterItem <T extends GPUImageFilter>{
    private Uri icon;
    private Class<T> cls;
    private String name;

    public FilterItem(String resName, String name,Class<T> cls) {
        // Resolved once from the asset name at construction; getIcon then returns the stored Uri.
        icon = FileUtils.getAssetUri(resName);
        this.name =name;
        this.cls = cls;
    }

    public Class<T> getCls() {
        return cls;
    }

    public String getName() {
        return name;
    }

    public Uri getIcon() {
        return icon;
    }
}
