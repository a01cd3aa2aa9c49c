package com.alibaba.wukong.im;

import com.selrovel.idl.FieldId;
import com.selrovel.idl.Marshal;

import java.util.Map;

/**
 * Push-notification settings carried with a message (wire form of XPNInfo): template and its
 * parameters, sound, whether the push is off, alert and message text.
 */
public final class XpnModel implements Marshal {
    @FieldId(1)
    public Map<String, String> params;

    @FieldId(2)
    public String sound;

    @FieldId(3)
    public Boolean isXpnOff;

    @FieldId(4)
    public String alertContent;

    @FieldId(5)
    public Integer templateId;

    @FieldId(6)
    public String msgText;

    @SuppressWarnings("unchecked")
    @Override
    public void decode(int id, Object value) {
        switch (id) {
            case 1:
                params = (Map<String, String>) value;
                break;
            case 2:
                sound = (String) value;
                break;
            case 3:
                isXpnOff = (Boolean) value;
                break;
            case 4:
                alertContent = (String) value;
                break;
            case 5:
                templateId = (Integer) value;
                break;
            case 6:
                msgText = (String) value;
                break;
        }
    }
}
