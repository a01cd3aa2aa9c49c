/*
 * Decoded sync batch: an id range, a sequence id, a count, a hasMore flag, the data items, a
 * cursor and a timestamp, all optional.
 */
package com.alibaba.wukong.auth;

import com.selrovel.idl.FieldId;
import com.selrovel.idl.Marshal;

import java.util.List;

public final class SyncStatusPayload implements Marshal {
    /**
     * FieldIds decide the wire mapping, not order: seqId is field 3 though declared after count,
     * which is field 4.
     */
    @FieldId(1)
    public Long startId;
    @FieldId(2)
    public Long endId;
    @FieldId(4)
    public Long count;
    @FieldId(5)
    public Boolean hasMore;
    @FieldId(3)
    public Long seqId;
    @FieldId(6)
    public List<DataPacket> items;
    @FieldId(7)
    public Long cursor;
    @FieldId(8)
    public Long timestamp;

    @Override
    public void decode(int fieldIndex, Object fieldValue) {
        // Boxed types let a missing field stay null, distinct from 0 or false; unknown indexes are
        // ignored and a value of the wrong type throws ClassCastException.
        switch (fieldIndex) {
            case 1:
                startId = (Long) fieldValue;
                break;
            case 2:
                endId = (Long) fieldValue;
                break;
            case 3:
                seqId = (Long) fieldValue;
                break;
            case 4:
                count = (Long) fieldValue;
                break;
            case 5:
                hasMore = (Boolean) fieldValue;
                break;
            case 6:
                // Unchecked cast: the list's element type is not verified.
                items = (List<DataPacket>) fieldValue;
                break;
            case 7:
                cursor = (Long) fieldValue;
                break;
            case 8:
                timestamp = (Long) fieldValue;
                break;
            default:
                break;
        }
    }

}
