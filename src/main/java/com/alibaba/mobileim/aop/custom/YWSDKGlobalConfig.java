package com.alibaba.mobileim.aop.custom;

import android.text.TextUtils;

import com.alibaba.mobileim.aop.BaseAdvice;
import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.config.ConfigManager;
import com.alibaba.mobileim.utility.UserContext;

/**
 * Imkit 全局配置信息. <br>
 * 提供Imkit的全局配置信息，比如是否支持自动登录等
 */
public class YWSDKGlobalConfig extends BaseAdvice {

    /**
     * Each method is a default that a subclass may override. Most features default to on, while
     * read status, automatic audio recognition and grey-head online status default to off.
     */
    public YWSDKGlobalConfig(Pointcut pointcut){ super(pointcut);}
    /**
     * 是否支持@相关逻辑(主要控制群助手)
     * @return true：支持(默认)，false：不支持
     */
    public boolean enableTheTribeAtRelatedCharacteristic(){
        return true;
    };
    /**
     * 是否支持自动登录
     * @return true：支持(默认)，false：不支持
     */
    public boolean enableAutoLogin(){return true;};
    /**
     * 是否支持黑名单功能，默认支持
     * @return true：支持(默认)，false：不支持
     */
    public boolean enableBlackList(){return true;}
    /**
     * 是否本地压缩头像
     * @return true：压缩(默认)，false：不压缩
     */
    public boolean enableCompressContactHead() {
        return true;
    }
    /**
     * 是否开启输入状态功能，如果开启，则向会话窗口的联系人推送当前用户正在输入的状态
     * @return true：开启(默认)，false：不开启
     */
    public boolean enableInputStatus(){
        return true;
    }
    /**
     * 是否需要向发消息方回复消息已读状态<br>
     * 控制手机网页端消息回复之间的互通
     * @return true:需要，false:不需要，默认不需要
     */
    @Deprecated
    public boolean enableMsgReadStatus(){
        // Always false, because this overload consults no remote config, unlike the UserContext
        // variant below.
        return false;
    }

    /**
     * 是否需要向发消息方回复消息已读状态<br>
     * 控制手机网页端消息回复之间的互通
     * @param userContext
     * @return true:需要，false:不需要，默认不需要
     */
    public boolean enableMsgReadStatus(UserContext userContext){
        // userContext must be non-null, since its user id is read first. Only the exact value "1"
        // under im_common/enable_msg_readed enables read status. A null, empty or any other value
        // gives false.
        String value = ConfigManager.getConfig(userContext.getLongUserId(),"im_common","enable_msg_readed");
        if (!TextUtils.isEmpty(value)) {
            return "1".equals(value);
        } else {
            return false;
        }
    }

    /**
     * 是否在获取会话列表后展开草稿箱
     * @return true:展开，false:加载最近联系人
     */
    public boolean enableConversationDraft() {return true;}

    /**
     * 是否支持CC线上，建议APP进行配置，而不是修改这里打成独立包
     * @return 当前使用的环境 线上环境默认返回WXType.WXEnvType.online.getValue()
     */
    public int getCurEnvType(){return  WXType.WXEnvType.online.getValue();}

    /**
     * IM的缓存路径，建议自己设置httpCache的目录
     * @return 缓存目录，默认返回null
     */
    public String getIMCacheDirectory(){ return null;}

    /**
     * 显示系统颜色区域
     * 返回颜色如#ff0000
     * @return 需要显示的颜色，默认不显示
     */
    public String getSystemBarColor() {
        return "";
    }

    /**
     * 是否开启角标功能
     * @return true：开启(默认)，false：不开启
     */
    public boolean enableShortcutBadger() {
        return true;
    }
    /**
     * 已准备好的头像重新更新的时间间隔，头像更换成功后会在此时间后更新
     */
    public long getReadyProfileReUpdateTimeGap(){
        // 24*60*60 = 86400, the number of seconds in one day.
        return 24*60*60;
    };

    /**
     * 是否通过灰色头像显示在线状态
     */
    public boolean enableShowOnlineStatusByGrayHead(){
        return false;
    }
    /**
     * 是否展示消息时间
     */
    public boolean enableShowMessageTime(){
        return true;
    }

    /**
     * 是否自动转化语音成文字
     */
    public boolean enableAutoRecognizeAudio2Text(){return false;};

    /**
     * 是否通过云端转化音频为文字<br>
     * 备注:不支持语音转文字，即无法实现一切语音转文字功能，包括手动点击转换或者自动转换<br>
     * 注意：AutoRecognizeAudio2Text是否配置无强依赖关系，即可单独配置。
     * @param userContext
     * @return true:支持语音转文字，默认为true
     */
    public boolean enableRecognizeAudio2Text(UserContext userContext){ return true;}
    
    /**
     * 是否允许消息撤回 
     * @param longUserId
     */
    public boolean enableWithdrawMessage(String longUserId){
        String value = ConfigManager.getConfig(longUserId, "im_common","enable_withdraw");
        // Calling equalsIgnoreCase on the literal tolerates a null config value and returns false.
        // Only "1" enables withdrawal, so a missing key disables it.
        return "1".equalsIgnoreCase(value);
    }

    /**
     * 是否开启默认自定义表情功能 <br>
     * @return true: 开启, false: 关闭
     */
    public boolean enableCustomExpression() {
        return true;
    }

    /**
     * 是否开启扩展表情功能(表情商城) <br>
     * @return true: 开启, false: 关闭
     */
    public boolean enableExpressionMall() {
        return true;
    }

    /**
     * 是否支持Gif功能
     *
     * @return 默认支持
     */
    public boolean enableGifView() {
        return true;
    }

    /**
     * 是否合并消息头像
     */
    public boolean enableMergeMsgHead() {return true;}

    /**
     * 是否启用省电优化选项
     */
    public boolean enableIgnoreBatteryOptimizations() {
        return true;
    }

    /**
     * 是否支持Gif搜索
     *
     * @return 默认开启
     */
    public boolean enableSearchGif() {
        return true;
    }

    /**
     * 是否支持会话云存储
     *
     * @return 默认开启
     */
    public boolean enableConversationCloud() {
        return true;
    }

    /**
     * 是否支持云端消息
     *
     * @return 默认开启
     */
    public boolean enableMessageCloud() {
        return true;
    }

    /**
     * 是否开启群系统消息会话
     */
    public boolean enableTribeSystemConversation() {
        return true;
    }

    /**
     * 是否开启相册编辑能力
     */
    public boolean enableAlbumEdit() {
        return true;
    }

}
