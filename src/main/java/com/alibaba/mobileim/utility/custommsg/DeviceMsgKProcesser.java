package com.alibaba.mobileim.utility.custommsg;

import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.lib.model.message.Message;

/**
 * Turns a device message into what the kit's screens show.
 */
public class DeviceMsgKProcesser {

    /** Sub type of an image message. */
    private static final int SUB_TYPE_IMAGE = 1;

    /**
     * Makes the message an image message of the device message's image, so the image viewer can
     * open it; the same message is returned.
     */
    public static YWMessage createDeviceImageMessage(DeviceMsg deviceMsg, Message message) {
        message.setSubType(SUB_TYPE_IMAGE);
        message.setContent(deviceMsg.getContent());
        message.setPreviewUrl(deviceMsg.getPreviewUrl() != null ? deviceMsg.getPreviewUrl() : deviceMsg.getContent());
        message.setWidth(deviceMsg.getWidth());
        message.setHeight(deviceMsg.getHeight());
        return message;
    }
}
