/*
 * Row model for the tb_sync table. Each row holds one upstream sync record: an operation, payload
 * bytes, a tag, headers, a time, extras and a retry count.
 */
package com.alibaba.wukong.sync.upstream;

import com.alibaba.bee.impl.table.BaseTableEntry;
import com.alibaba.bee.impl.table.DBColumn;
import com.alibaba.bee.impl.table.DBTable;

@DBTable(name = UpstreamSyncEntry.TABLE_NAME)
public class UpstreamSyncEntry extends BaseTableEntry {

    public final static String TABLE_NAME = "tb_sync";

    /**
     * Operation and tag both belong to the unique index idx_sync_operation_tag.
     */
    @DBColumn(name = "operation", nullable = false, sort = 1,
            uniqueIndexName = "idx_sync_operation_tag:1")
    public String mOperation;

    @DBColumn(name = "payload", nullable = false, sort = 2)
    public byte[] mPayload;

    @DBColumn(name = "tag", nullable = false, sort = 3,
            uniqueIndexName = "idx_sync_operation_tag:2")
    public String mTag;

    @DBColumn(name = "headers", sort = 4)
    public String mHeaders;

    @DBColumn(name = "time", sort = 5)
    public long mTime;

    @DBColumn(name = "extras", sort = 6)
    public String mExtras;

    @DBColumn(name = "retry", sort = 7, defaultValue = "0")
    public int mRetry;

    /**
     * Every column field is set back to null or zero, so the object can be refilled for another
     * row.
     */
    public void clear() {
        mOperation = null;
        mPayload = null;
        mTag = null;
        mHeaders = null;
        mTime = 0;
        mExtras = null;
        mRetry = 0;
    }
}
