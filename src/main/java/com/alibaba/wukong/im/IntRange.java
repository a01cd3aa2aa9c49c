/*
 * Holds an optional minimum and maximum integer that a field-by-field decoder fills in through
 * decode, one annotated id at a time.
 */
package com.alibaba.wukong.im;

import com.selrovel.idl.FieldId;
import com.selrovel.idl.Marshal;

public final class IntRange implements Marshal {
    @FieldId(1)
    public Integer min;

    @FieldId(2)
    public Integer max;

    @Override
    public void decode(int fieldId, Object value) {
        // Ids other than 1 and 2 have no case, so they are skipped and both bounds stay null until
        // set.
        switch(fieldId) {
            case 1:
                this.min = (Integer) value;
                break;
            case 2:
                this.max = (Integer) value;
                break;
        }
    }
}
