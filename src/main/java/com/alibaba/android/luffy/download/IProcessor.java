package com.alibaba.android.luffy.download;

import com.alibaba.android.luffy.download.bean.ThreadInfo;

/**
 * 对下载到的字节流做额外的处理
 *
 */
public interface IProcessor {


    /**
     * @param thread 下载的线程
     * @param offset 处理到的位置
     * @param length 实际处理长度
     * @param bytes  对于下载到的字节数组
     */
    void onProcess(ThreadInfo thread, long offset, int length, byte[] bytes);

}
