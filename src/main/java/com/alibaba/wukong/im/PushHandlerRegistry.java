/*
 * Its constructor creates the typing and device-status push handlers without keeping a reference
 * to either.
 */
package com.alibaba.wukong.im;

public class PushHandlerRegistry {
    public PushHandlerRegistry(){
        // 正在输入
        TypingPushHandler typingPushHandler = new TypingPushHandler();

        // 其他设备状态
        DevStatusPushHandler devStatusPushHandler = new DevStatusPushHandler();
    }
}
