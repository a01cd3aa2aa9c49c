/*
 * Key and value string pair decoded by field id: index 1 sets key, 2 sets value, and any other
 * index is ignored.
 */
package com.alibaba.wukong.im;

import com.selrovel.idl.FieldId;
import com.selrovel.idl.Marshal;

import java.io.Serializable;

public final class TextPair implements Marshal, Serializable {
    @FieldId(value = 1)
    public String key;
    @FieldId(value = 2)
    public String value;

    @SuppressWarnings("SwitchStatementWithoutDefaultBranch")
    @Override
    public void decode(int idx, Object value) {
        switch (idx) {
            case 1:
                this.key = (String) value;
                break;
            case 2:
                this.value = (String) value;
                break;
        }
    }
}
