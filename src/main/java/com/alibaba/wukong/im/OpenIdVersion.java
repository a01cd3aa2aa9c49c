/*
 * Pairs an open id with a version, both Longs, set from ids 1 and 2 through decode; other ids are
 * ignored.
 */
package com.alibaba.wukong.im;

import com.selrovel.idl.FieldId;
import com.selrovel.idl.Marshal;

public final class OpenIdVersion implements Marshal {
    @FieldId(1)
    public Long openId;

    @FieldId(2)
    public Long version;

    @Override
    public void decode(int fieldId, Object value) {
        switch(fieldId) {
            case 1:
                // An Integer value here throws ClassCastException, since the cast needs a Long.
                this.openId = (Long) value;
                break;
            case 2:
                this.version = (Long) value;
                break;
        }
    }
}
