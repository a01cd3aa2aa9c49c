/*
 * Decoded per-topic sync record holding counters plus name and topic strings.
 */
package com.alibaba.wukong.auth;

import com.selrovel.idl.FieldId;
import com.selrovel.idl.Marshal;

public final class TopicSyncPayload implements Marshal {
    /**
     * Field numbers differ from SyncTopicModel: here updateTime is 2, seqId 3 and version 4, so
     * the two types do not share a wire layout.
     */
    @FieldId(1)
    public Long ackId;
    @FieldId(2)
    public Long updateTime;
    @FieldId(4)
    public Long version;
    @FieldId(5)
    public String name;
    @FieldId(3)
    public Long seqId;
    @FieldId(6)
    public String topic;

    @Override
    public void decode(int fieldIndex, Object fieldValue) {
        // Unknown indexes are ignored; a value of the wrong type throws ClassCastException.
        switch (fieldIndex) {
            case 1:
                ackId = (Long) fieldValue;
                break;
            case 2:
                updateTime = (Long) fieldValue;
                break;
            case 3:
                seqId = (Long) fieldValue;
                break;
            case 4:
                version = (Long) fieldValue;
                break;
            case 5:
                name = (String) fieldValue;
                break;
            case 6:
                topic = (String) fieldValue;
                break;
            default:
                break;
        }
    }

}
