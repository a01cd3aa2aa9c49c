package com.alibaba.security.biometrics.build;

/**
 * 数据监听接口
 */
public interface BytesListener {

    /**
     * @param bytes 字节数据
     */
    void onBytes(byte[] bytes);
}
