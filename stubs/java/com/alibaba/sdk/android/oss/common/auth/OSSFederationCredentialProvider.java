// Stand-in for the OSS SDK's OSSFederationCredentialProvider: gives the STS token for requests.
package com.alibaba.sdk.android.oss.common.auth;

public abstract class OSSFederationCredentialProvider {
    public abstract OSSFederationToken getFederationToken();
}
