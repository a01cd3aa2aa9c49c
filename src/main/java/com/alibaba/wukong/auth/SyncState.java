/*
 * Holds one sync position (seq, timestamp, pts, highPts, token, topic and a minimum create time)
 * and converts it to and from two payload types. fromRecord and toRecord map the same fields in
 * opposite directions. fromDiff reads a diff and leaves the token and topic unset. toKey, toString
 * and equals each cover a different subset of the fields.
 */
package com.alibaba.wukong.auth;

import com.alibaba.wukong.utils.Utils;

import java.io.Serializable;

/**
 * 记录同步状态
 */
public class SyncState implements Serializable {
    /**
     * 本地已同步的seq
     */
    public long seq;

    /**
     * 当前时间戳
     */
    public long timestamp;

    /**
     * 记录gapless的属性
     */
    public long pts;

    /**
     * 记录gapless的属性
     */
    public long highPts;

    /**
     * 同步令牌
     */
    public String syncToken;

    public String topic;

    /**
     * 最小创建时间，传给监听者的ack
     */
    public long minCreateTime;

    /**
     * 由记录构造同步状态
     * @param record 记录
     */
    static public SyncState fromRecord(TopicSyncPayload record) {
        if (null == record) {
            return null;
        }
        SyncState state = new SyncState();
        // Each field comes from a payload field with a different name: pts from ackId, seq from
        // updateTime, timestamp from seqId and highPts from version; toRecord writes them back the
        // same way.
        state.pts = Utils.longValue(record.ackId);
        state.seq = Utils.longValue(record.updateTime);
        state.timestamp = Utils.longValue(record.seqId);
        state.highPts = Utils.longValue(record.version);
        state.syncToken = record.name;
        state.topic = record.topic;
        return state;
    }

    /**
     * 由diff构造同步状态，minCreateTime取diff的timestamp
     * @param diff
     */
    static public SyncState fromDiff(SyncStatusPayload diff) {
        if (null == diff) {
            return null;
        }
        SyncState state = new SyncState();
        // pts is read from count and highPts from cursor; for example, a diff with endId 15 and
        // seqId 120 gives seq 15 and timestamp 120. syncToken and topic stay null here.
        state.pts = Utils.longValue(diff.count);
        state.seq = Utils.longValue(diff.endId);
        state.timestamp = Utils.longValue(diff.seqId);
        state.highPts = Utils.longValue(diff.cursor);
        state.minCreateTime = Utils.longValue(diff.timestamp);
        return state;
    }

    /**
     * minCreateTime has no record field, so a state written with toRecord and read back with
     * fromRecord has minCreateTime 0.
     */
    public TopicSyncPayload toRecord() {
        TopicSyncPayload record = new TopicSyncPayload();
        record.ackId = pts;
        record.updateTime = seq;
        record.seqId = timestamp;
        record.version = highPts;
        record.name = syncToken;
        record.topic = topic;
        return record;
    }

    public SyncState copy() {
        SyncState state = new SyncState();
        state.pts = pts;
        state.seq = seq;
        state.timestamp = timestamp;
        state.highPts = highPts;
        state.syncToken = syncToken;
        state.topic = topic;
        state.minCreateTime = minCreateTime;
        return state;
    }

    /**
     * 状态的字符串键，不包含minCreateTime
     */
    public String toKey() {
        // Example: pts 5, highPts 7, seq 10, timestamp 3 and no token give "5,7;10;3;". topic is
        // left out as well.
        StringBuilder sb = new StringBuilder();
        sb.append(pts).append(",").append(highPts).append(";")
                .append(seq).append(";").append(timestamp).append(";")
                .append(syncToken == null ? "" : syncToken);
        return sb.toString();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof SyncState) {
            SyncState state = (SyncState) obj;
            // Token, topic and minCreateTime are ignored, so states that differ only in those
            // fields are equal.
            return (pts == state.pts && highPts == state.highPts && seq == state.seq && timestamp == state.timestamp);
        }
        return false;
    }

    @Override
    public String toString() {
        // Same layout as toKey followed by ";" and minCreateTime, for example "5,7;10;3;;0".
        StringBuilder sb = new StringBuilder();
        sb.append(pts).append(",").append(highPts).append(";")
                .append(seq).append(";").append(timestamp).append(";")
                .append(syncToken == null ? "" : syncToken).append(";")
                .append(minCreateTime);
        return sb.toString();
    }
}
