/*
 * Creates named threads for the pools, numbered per factory from 1 (prefix1, prefix2 and so on).
 * Each thread's network traffic is tagged with TrafficStats before its Runnable starts. The tag
 * comes from a static table keyed by the exact name prefix, with a fallback value for prefixes not
 * in the table.
 */
package com.alibaba.wxlib.thread.threadpool;

import android.net.TrafficStats;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

/**
 * @description 线程工厂
 */
public class WXThreadFactory implements ThreadFactory {

    public static final String WXSDK_THREADPOOLMGR = "wxsdk-threadpoolMgr-";
    public static final String WXSDK_HTTPTHREAD = "wxsdk-httpthread-";
    public static final String WXSDK_ASYNC_ = "wxsdk-async-";
    public static final String WX_MTOP_THREADPOOL = "wx-mtop-threadpool";
    
    private static Map<String, Integer> sPrefixTagMap = new HashMap<String, Integer>();
    static {
        sPrefixTagMap.put(WXSDK_THREADPOOLMGR, 1);
        sPrefixTagMap.put(WXSDK_HTTPTHREAD, 2);
        sPrefixTagMap.put(WXSDK_ASYNC_, 3);
        sPrefixTagMap.put(WX_MTOP_THREADPOOL, 4);
    }
    
    private String threadNamePrefix;
    private final AtomicLong threadNumber = new AtomicLong(1);

    WXThreadFactory(String threadNamePrefix) {
        this.threadNamePrefix = threadNamePrefix;

    }

    @Override
    public Thread newThread(Runnable r) {
        return new Thread(r, this.threadNamePrefix + this.threadNumber.getAndIncrement()){
            @Override
            public void run() {
                // A failure to set the tag, whether an Exception or an Error, is printed and does
                // not stop the thread from running its task.
                try {
                    // 按线程名前缀设置流量统计标签
                    Integer tag = sPrefixTagMap.get(threadNamePrefix);
                    if(tag != null){
                        // The four known prefixes map to offsets 1 to 4 above the same base. Any
                        // other prefix gets base plus 4, the same tag as the mtop prefix.
                        TrafficStats.setThreadStatsTag(tag + 1465399808);
                    }else {
                        TrafficStats.setThreadStatsTag(1465399812);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }catch (Error e){
                    e.printStackTrace();
                }
                super.run();
            }
        };
    }

}
