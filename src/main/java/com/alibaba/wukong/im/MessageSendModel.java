/*
 * Describes an outgoing message and sets it through decode from ids 1 to 12. It holds local and
 * conversation ids, type and creator type, content, tag, an extension map, icon, member ids, an
 * XpnModel, flags and version. Each case pairs an id with the field carrying the same FieldId.
 * Unknown ids reach the default and are ignored.
 */
package com.alibaba.wukong.im;

import com.selrovel.idl.FieldId;
import com.selrovel.idl.Marshal;

import java.util.List;
import java.util.Map;

/**
 * Ids 5 and 10 are cast to MessageContent2 and XpnModel, so the decoder must produce exactly
 * those types for them.
 */
public final class MessageSendModel implements Marshal {
    @FieldId(1)
    public String localId;

    @FieldId(2)
    public String conversationId;

    @FieldId(3)
    public Integer type;

    @FieldId(4)
    public Integer creatorType;

    @FieldId(5)
    public MessageContent2 content;

    @FieldId(6)
    public Long tag;

    @FieldId(7)
    public Map<String, String> extension;

    @FieldId(8)
    public String icon;

    /**
     * The cast for id 9 checks only that the value is a List; elements are expected to be Long.
     */
    @FieldId(9)
    public List<Long> memberIds;

    @FieldId(10)
    public XpnModel xpnModel;

    @FieldId(11)
    public Integer flags;

    @FieldId(12)
    public Integer version;

    @Override
    public void decode(int fieldId, Object value) {
        // A value of the wrong type for its id throws ClassCastException, leaving fields set by
        // earlier calls in place; fields whose ids never arrive stay null.
        switch(fieldId) {
            case 1:
                this.localId = (String)value;
                break;
            case 2:
                this.conversationId = (String)value;
                break;
            case 3:
                this.type = (Integer)value;
                break;
            case 4:
                this.creatorType = (Integer)value;
                break;
            case 5:
                this.content = (MessageContent2)value;
                break;
            case 6:
                // tag is a Long, so the decoder must supply a Long rather than an Integer for id
                // 6, or the cast fails.
                this.tag = (Long)value;
                break;
            case 7:
                this.extension = (Map<String, String>)value;
                break;
            case 8:
                this.icon = (String)value;
                break;
            case 9:
                this.memberIds = (List<Long>)value;
                break;
            case 10:
                this.xpnModel = (XpnModel)value;
                break;
            case 11:
                this.flags = (Integer)value;
                break;
            case 12:
                this.version = (Integer)value;
                break;
            default:
                break;
        }
    }
}
