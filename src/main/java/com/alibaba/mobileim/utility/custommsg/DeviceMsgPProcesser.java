package com.alibaba.mobileim.utility.custommsg;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.conversation.YWMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the device messages of the "my computer" conversation: custom messages (sub type 66)
 * whose content is a JSON object with a "device" object {"type","content","previewUrl","width",
 * "height"}.
 */
public class DeviceMsgPProcesser {

    private static final int SUB_TYPE_CUSTOM = 66;
    /** The app id of the seller's client, which shows the user's own conversation. */
    private static final int APP_ID_SELLER = 3;

    public static boolean isQianniu() {
        return IMChannel.getAppId() == APP_ID_SELLER;
    }

    public static boolean isQianniuDeviceMsg(YWMessage message) {
        if (message == null || message.getSubType() != SUB_TYPE_CUSTOM) {
            return false;
        }
        try {
            return new JSONObject(message.getContent()).has("device");
        } catch (Exception e) {
            return false;
        }
    }

    public static DeviceMsg unpackDeviceMessage(YWMessage message) throws JSONException {
        JSONObject device = new JSONObject(message.getContent()).getJSONObject("device");
        DeviceMsg deviceMsg = new DeviceMsg();
        deviceMsg.setType(device.getInt("type"));
        deviceMsg.setContent(device.optString("content", null));
        deviceMsg.setPreviewUrl(device.optString("previewUrl", null));
        deviceMsg.setWidth(device.optInt("width"));
        deviceMsg.setHeight(device.optInt("height"));
        return deviceMsg;
    }
}
