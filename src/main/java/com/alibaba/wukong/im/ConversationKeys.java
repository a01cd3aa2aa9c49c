/*
 * Holds an app key, an open id and a list of keys, decoded field by field from the IDL wire
 * format.
 */
package com.alibaba.wukong.im;

import com.selrovel.idl.FieldId;
import com.selrovel.idl.Marshal;

import java.util.List;

public final class ConversationKeys implements Marshal {

    @FieldId(1)
    public String appKey;

    @FieldId(2)
    public String openId;

    @FieldId(3)
    public List<String> keys;

    /**
     * Field numbers match the FieldId tags; unknown numbers are ignored, and a value of the wrong
     * type throws ClassCastException.
     */
    @Override
    public void decode(int fieldNum, Object value) {
        switch (fieldNum) {
            case 1:
                this.appKey = (String) value;
                break;
            case 2:
                this.openId = (String) value;
                break;
            case 3:
                this.keys = (List<String>) value;
                break;
            default:
        }
    }
}
