/*
 * Hooks an advice implements to style chat message bubbles. They cover bubble backgrounds chosen
 * by side, by message kind or per message, rounding of image messages, and changes to each item's
 * parent layout. They also let the advice process the bitmap of a received or sent image.
 */
package com.alibaba.mobileim.aop.pointcuts.chatting;

import androidx.fragment.app.Fragment;
import android.graphics.Bitmap;
import android.widget.RelativeLayout;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.aop.Advice;

/**
 * A pointcut of the IM kit's screens that an advice implements to customise them.
 */
public interface CustomChattingBubbleStyleAdvice extends Advice {

    /**
     * Takes the conversation, the message and whether this account sent it, so a single hook can
     * pick the background of any bubble.
     */
    int getMsgBackgroundResId(YWConversation conversation, YWMessage msg, boolean fromSelf);

    int getLeftTextMsgBackgroundResId();

    int getLeftImageMsgBackgroundResId();

    /**
     * The geo and custom getters take the conversation, but the text and image getters take
     * nothing.
     */
    int getLeftGeoMsgBackgroundResId(YWConversation conversation);

    int getLeftCustomMsgBackgroundResId(YWConversation conversation);

    int getRightTextMsgBackgroundResId();

    int getRightImageMsgBackgroundResId();

    int getRightGeoMsgBackgroundResId(YWConversation conversation);

    int getRightCustomMsgBackgroundResId(YWConversation conversation);

    boolean needRoundChattingImage();

    /**
     * A float radius, unlike the int returned by getBubbleRoundRadius.
     */
    float getRoundRadiusDps();

    /**
     * Receives the message, the item's RelativeLayout, the fragment and the conversation, and
     * returns nothing, so any change is made on the layout itself.
     */
    void modifyLeftItemParentViewAfterSetValue(YWMessage ywMessage, RelativeLayout relativeLayout, Fragment fragment, YWConversation conversation);

    void modifyRightItemParentViewAfterSetValue(YWMessage ywMessage, RelativeLayout relativeLayout, Fragment fragment, YWConversation conversation);

    boolean needCustomBubbleImageView();

    int getBubbleRoundRadius();

    /**
     * Takes the same three arguments as getMsgBackgroundResId.
     */
    int getTBGoodsItemMsgBackgroundResId(YWConversation conversation, YWMessage msg, boolean fromSelf);

    /** The bitmap shown in a received image message. */
    Bitmap processBitmapOfLeftImageMsg(Bitmap bitmap);

    /** The bitmap shown in a sent image message. */
    Bitmap processBitmapOfRightImageMsg(Bitmap bitmap);
}
