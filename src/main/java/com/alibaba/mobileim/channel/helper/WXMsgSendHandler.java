package com.alibaba.mobileim.channel.helper;

import com.alibaba.mobileim.channel.YWEnum;
import com.alibaba.mobileim.channel.message.IMsg;

/**
 * The views of an outgoing message that the sending and upload code reads, one per kind of
 * message.
 */
public class WXMsgSendHandler {

    /** An image message being sent: its size, preview and how it is shown. */
    public interface ISendImageMsg extends IMsg {

        int getWidth();

        void setWidth(int width);

        int getHeight();

        void setHeight(int height);

        void setPreviewUrl(String previewUrl);

        String getImagePreUrl();

        String getMimeType();

        YWEnum.MessageShowType getShowType();

        void setShowType(YWEnum.MessageShowType showType);

        YWEnum.SendImageResolutionType getSendImageResolutionType();

        void setSendImageResolutionType(YWEnum.SendImageResolutionType type);
    }

    /** An audio message being sent. */
    public interface ISendAudioMsg extends IMsg {
    }

    /** A video message being sent. */
    public interface ISendVideoMsg extends IMsg {
    }

    /** A custom message being sent. */
    public interface ISendCustomMsg extends IMsg {
    }
}
