/*
 * Per-topic sync position in wire form; AuthExtension fills one for each of "sync" and "synca"
 * before serializing them together.
 */
package com.alibaba.wukong.auth;

import com.selrovel.idl.FieldId;
import com.selrovel.idl.Marshal;

public final class SyncTopicModel implements Marshal {
    /**
     * Ids are ackId 1, version 2, updateTime 3, seqId 4 and tag 5; declaration order differs, so
     * decode's switch follows the ids.
     */
    @FieldId(1)
    public Long ackId;
    @FieldId(3)
    public Long updateTime;
    @FieldId(2)
    public Long version;
    @FieldId(4)
    public Long seqId;
    @FieldId(5)
    public String tag;

    @Override
    public void decode(int fieldIndex, Object fieldValue) {
        switch (fieldIndex) {
            case 1:
                ackId = (Long) fieldValue;
                break;
            case 2:
                version = (Long) fieldValue;
                break;
            case 3:
                updateTime = (Long) fieldValue;
                break;
            case 4:
                seqId = (Long) fieldValue;
                break;
            case 5:
                tag = (String) fieldValue;
                break;
            default:
                break;
        }
    }

}
