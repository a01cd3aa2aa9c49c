/*
 * Holds a single integer level decoded from id 1; any other id is ignored and level stays null.
 */
package com.alibaba.wukong.im;

import com.selrovel.idl.FieldId;
import com.selrovel.idl.Marshal;

public final class Priority implements Marshal {
    @FieldId(1)
    public Integer level;

     @Override
    public void decode(int fieldId, Object value) {
        switch(fieldId) {
            case 1:
                this.level = (Integer)value;
                break;
        }
    }
}
