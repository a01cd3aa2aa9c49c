/*
 * Holds one key and value pair of strings, decoded from the IDL wire format.
 */
package com.alibaba.wukong.im;

import com.selrovel.idl.FieldId;
import com.selrovel.idl.Marshal;

public final class ExtensionEntry implements Marshal {

    @FieldId(1)
    public String key;

    @FieldId(2)
    public String value;

    /**
     * Tag 1 fills key and tag 2 fills value; other tags are skipped.
     */
    @Override
    public void decode(int fieldNum, Object value) {
        switch (fieldNum) {
            case 1:
                this.key = (String) value;
                break;
            case 2:
                this.value = (String) value;
                break;
            default:
        }
    }
}
