// Stand-in for the Aliyun editor SDK's player OnPreparedListener.
package com.aliyun.qupai.editor;

public interface OnPreparedListener {
    void onPrepared();
}
