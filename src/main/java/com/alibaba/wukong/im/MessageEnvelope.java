/*
 * Groups a MessageInfo header with a Priority sender and IntRange receiver, decoded from ids 1 to
 * 3; other ids are ignored. Message2 nests one of these as its content.
 */
package com.alibaba.wukong.im;

import com.selrovel.idl.FieldId;
import com.selrovel.idl.Marshal;

public final class MessageEnvelope implements Marshal {
    @FieldId(1)
    public MessageInfo header;

    @FieldId(2)
    public Priority sender;

    @FieldId(3)
    public IntRange receiver;

    @Override
    public void decode(int fieldId, Object value) {
        // Nested objects must arrive already decoded, since each case only casts them.
        switch(fieldId) {
            case 1:
                this.header = (MessageInfo)value;
                break;
            case 2:
                this.sender = (Priority)value;
                break;
            case 3:
                this.receiver = (IntRange)value;
                break;
        }
    }
}
