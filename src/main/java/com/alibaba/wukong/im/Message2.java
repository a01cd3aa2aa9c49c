/*
 * Decodes one message record from (fieldId, value) pairs fed to decode. It holds conversation id,
 * timestamp, sequence, two string maps, type, read flag, status and text, plus a nested Priority
 * sender, IntRange receiver and MessageEnvelope content. The FieldId numbers skip 3 and decode has
 * no case for it, so a value arriving under id 3 is dropped. MessageBatch carries lists of these.
 */
package com.alibaba.wukong.im;

import com.selrovel.idl.FieldId;
import com.selrovel.idl.Marshal;

import java.util.Map;

public final class Message2 implements Marshal {
    @FieldId(1)
    public String conversationId;

    @FieldId(2)
    public Long timestamp;

    @FieldId(4)
    public Map<String, String> extension;

    @FieldId(5)
    public Long sequence;

    @FieldId(6)
    public Map<String, String> attributes;

    @FieldId(7)
    public Priority sender;

    @FieldId(8)
    public IntRange receiver;

    @FieldId(9)
    public Integer type;

    @FieldId(10)
    public Boolean read;

    @FieldId(11)
    public Integer status;

    @FieldId(12)
    public MessageEnvelope content;

    @FieldId(13)
    public String text;

    @Override
    public void decode(int fieldId, Object value) {
        // Each case casts to the field's declared type; a value of another type throws
        // ClassCastException, and fields set by earlier calls stay as they are.
        switch(fieldId) {
            case 1:
                this.conversationId = (String)value;
                break;
            case 2:
                this.timestamp = (Long)value;
                break;
            // Ids 4 and 6 both carry string maps, so swapping their numbers would swap extension
            // and attributes without any cast failing.
            case 4:
                this.extension = (Map<String, String>)value;
                break;
            case 5:
                this.sequence = (Long)value;
                break;
            case 6:
                this.attributes = (Map<String, String>)value;
                break;
            case 7:
                this.sender = (Priority)value;
                break;
            case 8:
                this.receiver = (IntRange)value;
                break;
            case 9:
                this.type = (Integer)value;
                break;
            case 10:
                this.read = (Boolean)value;
                break;
            case 11:
                this.status = (Integer)value;
                break;
            case 12:
                this.content = (MessageEnvelope)value;
                break;
            case 13:
                this.text = (String)value;
                break;
        }
    }
}
