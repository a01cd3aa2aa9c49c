/*
 * Supplies the chat SDK's global switches by overriding YWSDKGlobalConfig, and each override
 * returns a fixed value. Compressed contact heads, input status, message withdrawal and
 * conversation cloud storage are on. The shortcut badger, read status and message cloud storage
 * are off. One instance is created on first use with a null pointcut.
 */
package com.alibaba.android.luffy.biz.chat;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.YWSDKGlobalConfig;
import com.alibaba.mobileim.utility.UserContext;

/**
 * description：关于会话的全局配置
 */
public class ChattingGlobalConfig extends YWSDKGlobalConfig {

    public static volatile ChattingGlobalConfig mInstance = null;

    private ChattingGlobalConfig(Pointcut pointcut) {
        super(pointcut);
    }

    /**
     * Double-checked locking: the volatile field lets later readers skip the lock, and the inner
     * check stops two threads that both saw null from each creating an instance.
     */
    public static ChattingGlobalConfig getInstance() {
        if (mInstance == null) {
            synchronized (ChattingGlobalConfig.class) {
                if (mInstance == null) {
                    mInstance = new ChattingGlobalConfig(null);
                }
            }
        }
        return mInstance;
    }

    /**
     * 是否允许服务端压缩头像
     *
     * @return true: 允许服务端压缩头像, false: 不允许服务端压缩头像
     */
    @Override
    public boolean enableCompressContactHead() {
        return true;
    }

    /**
     * 是否开启输入状态
     *
     * @return true: 开启输入状态, false: 不开启输入状态
     */
    @Override
    public boolean enableInputStatus() {
        return true;
    }

    /**
     * 是否开启shortcutBadger
     * true: 开启, false: 不开启
     */
    @Override
    public boolean enableShortcutBadger() {
        return false;
    }

    /**
     * 是否开启消息已读标记功能，这里关闭
     */
    @Override
    public boolean enableMsgReadStatus(UserContext userContext) {
        return false;
    }

    /**
     * 消息撤回的全局开关，这里开启
     */
    @Override
    public boolean enableWithdrawMessage(String pointcutParam) {
        return true;
    }

    /**
     * 开启会话云存储
     */
    @Override
    public boolean enableConversationCloud() {
        return true;
    }

    /**
     * 不开启消息云存储
     */
    @Override
    public boolean enableMessageCloud() {
        return false;
    }
}
