/*
 * Wraps a list of Message2 records decoded under id 1; any other id reaches the default and is
 * ignored.
 */
package com.alibaba.wukong.im;

import com.selrovel.idl.FieldId;
import com.selrovel.idl.Marshal;

import java.util.List;

public final class MessageBatch implements Marshal {
    @FieldId(1)
    public List<Message2> messages;

    @Override
    public void decode(int fieldId, Object value) {
        switch(fieldId) {
            case 1:
                // The cast checks only that the value is a List, not its element types.
                this.messages = (List<Message2>)value;
                break;
            default:
                break;
        }
    }
}
