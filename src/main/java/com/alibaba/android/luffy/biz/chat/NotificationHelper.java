/*
 * Customizes the IM SDK's status-bar notifications for the current user. init copies the stored
 * notification preference onto that user's IM kit. The overridden hooks, which the IM SDK calls,
 * mute group (Tribe) conversations, build a greeting text for animoji video messages, route taps
 * to MainActivity, and supply the icon and category title. If no kit exists for the current uid,
 * the enable flag is simply not applied.
 */
package com.alibaba.android.luffy.biz.chat;

import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.effectcamera.faceunity.ui.utils.CharacterManager;
import com.alibaba.android.luffy.biz.home.MainActivity;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.rainbow_infrastructure.OpenIMHelper;
import com.alibaba.android.rainbow_infrastructure.tools.PreferenceUtils;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMNotification;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.utility.IMSmilyCache;

public class NotificationHelper extends IMNotification {
    public NotificationHelper(Pointcut pointcut) {
        super(pointcut);
    }

    /**
     * Call this once a kit exists for the logged-in uid; otherwise the stored preference is
     * dropped with no error or retry.
     */
    public static void init(){
        setEnableNotification(PreferenceUtils.getInstance().isNotificationEnabled());
    }

    /**
     * Looks up the kit by the current uid and does nothing when there is none, so calling it too
     * early has no effect.
     */
    public static void setEnableNotification(boolean isEnabled){
        YWIMKit imKit = OpenIMHelper.getInstance().getYWIMKit(UserManager.getInstance().getUid());
        if(imKit!=null){
            imKit.setEnableNotification(isEnabled);
        }
    }

    /**
     * 声音等提醒动作静音
     * <p>
     * conversation : 该消息所属的conversation
     * message : 该消息是收到的消息
     *
     * @return 是否静音
     */
    @Override
    public boolean needQuiet(YWConversation conversation, YWMessage message) {
        //群聊消息不产生提醒音,点对点稳定产生
        return conversation.getConversationType() == YWConversationType.Tribe;
    }

    /**
     * 设置打招呼的动态说明文字
     */
    @Override
    public CharSequence getNotificationTips(YWConversation ywConversation, YWMessage ywMessage, int i, IMSmilyCache smilyCache) {
        // The tip stays null for every message except an animoji video whose character id resolves
        // to a non-empty name.
        CharSequence tip = null;
        // Checks for null before casting and comparing, so messages without a videoType extra fall
        // through and return null.
        if(ywMessage.getMsgExInfo().get("videoType")!=null && ((String)ywMessage.getMsgExInfo().get("videoType")).equals("animoji")) {
            String characterId = (String)ywMessage.getMsgExInfo().get("animojiType");
            // An empty or missing animojiType skips the lookup. An id with no known name also
            // leaves the tip null.
            if(!TextUtils.isEmpty(characterId)){
                String characterName = CharacterManager.getInstance().getCharacterChineseName(characterId);
                if(!TextUtils.isEmpty(characterName)) {
                    // The format string takes the author's user name first and the character name
                    // second.
                    tip = String.format(RBApplication.getInstance().getString(R.string.say_hello_push_text), ywMessage.getAuthorUserName(), characterName);
                }
            }
        }
        return tip;
    }

    /**
     * @return 返回您想要在点击状态栏时要启动的类。注意，通常返回一个MainActivity的intent
     */
    @Override
    public Intent getCustomNotificationIntent(YWConversation conversation, YWMessage latestMessage, int unreadCount) {
        Intent intent = new Intent();
        intent.setClass(RBApplication.getInstance(), MainActivity.class);
        // SINGLE_TOP reuses a MainActivity already at the top of the task instead of stacking a
        // new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // MainActivity receives this extra key with the value 2.
        intent.putExtra("extra_push_main_view_item", 2);
        return intent;
    }

    /**
     * @return 返回您在状态栏中想要显示的分类图标 R.drawable.ic_launcher
     */
    @Override
    public int getNotificationIconResID() {
        return R.drawable.ic_launcher;
    }

    /**
     * @return 状态栏的分类标题
     */
    @Override
    public String getAppName() {
        // Fixed title that the SDK shows as the notification category.
        return "烂烂";
    }

    @Override
    public int getNotificationSoundResId() {
        return 0;
    }
}
