/*
 * Keeps process-wide maps of full-link logs and of their records, both keyed by the log's key, and
 * writes a debug line for each save. Both methods are static synchronized, so the two maps are
 * only changed under the class lock. Saving a log caps the log map at MAX_LOGS entries, and
 * records may arrive before their log.
 */
package com.alibaba.mobileim.fulllink.structuredlog;

import com.alibaba.mobileim.channel.util.WxLog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the full-link logs of the process and the records of each, by the log's key, and writes
 * each to the kit's log. The oldest logs are dropped beyond MAX_LOGS.
 */
public class FullLinkLogUtil {

    private static final String TAG = "FullLinkLog";
    private static final int MAX_LOGS = 100;

    private static final Map<String, AbsStructuredLog> sLogs = new LinkedHashMap<String, AbsStructuredLog>();
    private static final Map<String, List<AbsStructuredLogRecord>> sRecords = new LinkedHashMap<String, List<AbsStructuredLogRecord>>();

    public static synchronized void saveBizStructuredLog(AbsStructuredLog log) {
        // Putting a key that is already present keeps its first insertion position in the
        // LinkedHashMap, so an updated log does not move later in the eviction order.
        sLogs.put(log.getKey(), log);
        // Evicts from the front of insertion order: the 101st distinct key removes the first-saved
        // key, and that key's records go with it.
        while (sLogs.size() > MAX_LOGS) {
            String oldest = sLogs.keySet().iterator().next();
            sLogs.remove(oldest);
            sRecords.remove(oldest);
        }
        WxLog.d(TAG, "log " + log.getType() + " " + log.getKey() + " at " + log.getTimeStamp() + " v" + log.getAppVersion()
                + (log.getExtra() != null ? " " + log.getExtra() : ""));
    }

    public static synchronized void saveBizStructuredLogRecord(AbsStructuredLogRecord record) {
        // No eviction happens here; a key's records are only dropped when a log with the same key
        // is evicted from sLogs.
        List<AbsStructuredLogRecord> records = sRecords.get(record.getKey());
        if (records == null) {
            records = new ArrayList<AbsStructuredLogRecord>();
            sRecords.put(record.getKey(), records);
        }
        records.add(record);
        WxLog.d(TAG, "record " + record.getType() + " " + record.getKey() + " " + record.getRecord());
    }
}
