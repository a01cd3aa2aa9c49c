// Stand-in for the Aliyun video SDKs' event reporter settings.
package com.alivc.conan.event;

import com.alivc.conan.AlivcConanBusinessType;

public class AlivcEventReporterConfig {
    private String applicationName;
    private AlivcConanBusinessType businessType;
    private boolean useExternalAuth;

    public void setApplicationName(String name) { applicationName = name; }
    public void setBusinessType(AlivcConanBusinessType type) { businessType = type; }
    public void setUseExternalAuth(boolean use) { useExternalAuth = use; }
}
