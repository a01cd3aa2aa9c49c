// Stand-in for the Aliyun video SDKs' event reporter: there is no report server here, so events
// are not sent.
package com.alivc.conan.event;

public class AlivcEventReporter {
    private final AlivcEventReporterConfig config;
    private String sdkVersion;
    private String buildId;

    public AlivcEventReporter(AlivcEventReporterConfig config) {
        this.config = config;
    }

    public void setSDKVersion(String version) { sdkVersion = version; }
    public void setBuildIdCommitIdString(String id) { buildId = id; }

    public void sendOnceEvent() {
    }
}
