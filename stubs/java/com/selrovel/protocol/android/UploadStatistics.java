// Stand-in for the LWP Android library's upload statistics: one log line per finished upload.
package com.selrovel.protocol.android;

public final class UploadStatistics {
    private UploadStatistics() {
    }

    public static void record(String host, long size, long cost, boolean success, String errorCode) {
        UploadLog.info("[upload] stat host=%s size=%d cost=%d success=%s code=%s", host, size, cost, success, errorCode);
    }
}
