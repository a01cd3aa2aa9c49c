/*
 * Pairs an Integer code with a raw byte array: decode sets the code for id 1 and the array
 * reference for id 2, and ignores other ids.
 */
package com.alibaba.wukong.auth;

import com.selrovel.idl.FieldId;
import com.selrovel.idl.Marshal;

public final class DataPacket implements Marshal {

    @FieldId(1)
    public Integer code;

    @FieldId(2)
    public byte[] data;

    @Override
    public void decode(int id, Object value) {
        switch (id) {
            case 1:
                code = (Integer) value;
                break;
            case 2:
                data = (byte[]) value;
                break;
        }
    }
}
