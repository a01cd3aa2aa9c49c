/*
 * Decoded wrapper carrying up to three payloads by field number: a sync status, an ErrorCode and a
 * ResultCode.
 */
package com.alibaba.wukong.auth;

import com.selrovel.idl.FieldId;
import com.selrovel.idl.Marshal;

public final class SyncEnvelope implements Marshal {
    @FieldId(1)
    public SyncStatusPayload statusPayload;
    @FieldId(2)
    public ErrorCode dataPayload;
    @FieldId(3)
    public ResultCode metaPayload;

    @Override
    public void decode(int fieldIndex, Object fieldValue) {
        // Casts each value by index; unknown indexes are skipped and payloads never sent stay
        // null.
        switch (fieldIndex) {
            case 1:
                statusPayload = (SyncStatusPayload) fieldValue;
                break;
            case 2:
                dataPayload = (ErrorCode) fieldValue;
                break;
            case 3:
                metaPayload = (ResultCode) fieldValue;
                break;
            default:
                break;
        }
    }

}
