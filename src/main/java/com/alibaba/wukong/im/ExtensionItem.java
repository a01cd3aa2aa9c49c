package com.alibaba.wukong.im;

import com.selrovel.idl.FieldId;
import com.selrovel.idl.Marshal;

/**
 * Holds a name with integer status and role codes, decoded from the IDL wire format.
 */
public final class ExtensionItem implements Marshal {

    @FieldId(1)
    public String name;

    @FieldId(2)
    public Integer status;

    @FieldId(3)
    public Integer role;

    /**
     * Assigns by FieldId tag; a tag outside 1 to 3 leaves every field unchanged, and fields whose
     * tags never arrive stay null.
     */
    @Override
    public void decode(int fieldNum, Object value) {
        switch (fieldNum) {
            case 1:
                this.name = (String) value;
                break;
            case 2:
                this.status = (Integer) value;
                break;
            case 3:
                this.role = (Integer) value;
                break;
            default:
        }
    }
}
