package com.alibaba.mobileim.kit.weex;

import com.alibaba.wxlib.config.StorageConstant;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Where the weex card caches keep their files, and the cache groups set up from config: each
 * group's cache type and max size, and the type and max size of its content caches.
 */
public class CacheConfig {

    /** The base folder of all disk caches, so that one clean-up covers them. */
    public static final String DISK_BASE = StorageConstant.getRootPath() + File.separator + "weexcache";

    public static final Map<String, Integer> mGroupTypeMap = new HashMap<String, Integer>();
    public static final Map<String, Integer> mGroupMaxSize = new HashMap<String, Integer>();
    public static final Map<String, Integer> mGroupContentDefaultTypeMap = new HashMap<String, Integer>();
    public static final Map<String, Integer> mGroupContentDefaultMaxSizeMap = new HashMap<String, Integer>();
}
