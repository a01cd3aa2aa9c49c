/*
 * Wraps one byte array, which decode sets for id 1 by storing the reference it is passed.
 */
package com.alibaba.wukong.auth;

import com.selrovel.idl.FieldId;
import com.selrovel.idl.Marshal;

public final class BinaryPayload implements Marshal {

    @FieldId(1)
    public byte[] payload;

    @Override
    public void decode(int id, Object value) {
        if (id == 1) {
            payload = (byte[]) value;
        }
    }
}
