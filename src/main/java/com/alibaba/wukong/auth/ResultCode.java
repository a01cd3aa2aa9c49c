/*
 * Holds one Integer status, which decode assigns when the field id is 1 and leaves alone for other
 * ids.
 */
package com.alibaba.wukong.auth;

import com.selrovel.idl.FieldId;
import com.selrovel.idl.Marshal;

public final class ResultCode implements Marshal {

    @FieldId(1)
    public Integer status;

    @Override
    public void decode(int id, Object value) {
        if (id == 1) {
            status = (Integer) value;
        }
    }
}
