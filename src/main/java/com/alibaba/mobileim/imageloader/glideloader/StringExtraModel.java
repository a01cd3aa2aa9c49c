/*
 * Holds a path or URL plus an optional extra that StringWithExtraLoader uses as the cache key.
 */
package com.alibaba.mobileim.imageloader.glideloader;

/**
 * Extra字段会作为缓存key，用于区分相同url的不同资源图
 */
public class StringExtraModel{
    public String path;
    public String extra;
}
