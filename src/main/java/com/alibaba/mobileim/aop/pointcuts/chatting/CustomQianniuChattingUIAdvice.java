/*
 * Hooks for device image messages and for the heads shown in the "my computer" chat. An advice can
 * fill a row's view holder, upload and send a device image itself, set either head image and
 * supply click listeners for both sides.
 */
package com.alibaba.mobileim.aop.pointcuts.chatting;

import androidx.fragment.app.Fragment;
import android.view.View;
import com.alibaba.mobileim.channel.YWEnum;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.kit.chat.ChattingDetailAdapter;
import com.alibaba.mobileim.aop.Advice;

/**
 * A pointcut of the IM kit's screens that an advice implements to customise them.
 */
public interface CustomQianniuChattingUIAdvice extends Advice {

    /**
     * Gets the adapter's view holder for the row at position, and whether the message was sent
     * from this side.
     */
    void handleViewHolderForDeviceImageView(ChattingDetailAdapter.SimpleViewHolder holder, YWMessage msg, boolean isSend, int position);

    /**
     * Takes the image size, clockwise rotation angle, target cid and resolution type needed to
     * upload and send.
     */
    boolean uploadAndSendDeviceImageMessage(String imagePath, String name,int width, int height, int angleForClockwise, String targetCid, YWEnum.SendImageResolutionType sendImageResolutionType);

    boolean handleMyComputerChatUILeftHead(WXNetworkImageView imageView, YWMessage message, String defaultHeadIconUrl, YWConversation conversation, Fragment fragment);

    boolean handleMyComputerChatUIRightHead(WXNetworkImageView imageView, YWMessage message, String defaultHeadIconUrl, YWConversation conversation, Fragment fragment);

    View.OnClickListener getMyComputerChatUILeftHeadClickListener(YWMessage msg, String extra, YWConversation conversation, Fragment fragment);

    View.OnClickListener getMyComputerChatUIRightHeadClickListener(YWMessage msg, String extra, YWConversation conversation, Fragment fragment);
}
