package com.alibaba.wukong.im;

import com.selrovel.idl.FieldId;
import com.selrovel.idl.Marshal;

public final class PageCursor implements Marshal {
    @FieldId(1)
    public Long cursor;

    @FieldId(2)
    public Long offset;

    /**
     * Both values are boxed and stay null unless id 1 or 2 is decoded.
     */
    @Override
    public void decode(int fieldId, Object value) {
        switch(fieldId) {
            case 1:
                this.cursor = (Long) value;
                break;
            case 2:
                this.offset = (Long) value;
                break;
        }
    }
}
