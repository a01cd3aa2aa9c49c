// Stand-in for the LWP Android library's upload failure report: a log line.
package com.selrovel.protocol.android;

public final class UploadReport {
    private UploadReport() {
    }

    public static void report(String module, String point, String message) {
        UploadLog.warn("[upload] report %s %s %s", module, point, message);
    }
}
