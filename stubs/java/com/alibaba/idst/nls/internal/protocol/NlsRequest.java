// Stand-in for the NLS speech SDK's NlsRequest: the recognition request's settings.
package com.alibaba.idst.nls.internal.protocol;

public class NlsRequest {
    private final NlsRequestProto proto;
    private String appKey;
    private String asrSc;

    public NlsRequest(NlsRequestProto proto) {
        this.proto = proto;
    }

    public void setApp_key(String appKey) {
        this.appKey = appKey;
    }

    public void setAsr_sc(String asrSc) {
        this.asrSc = asrSc;
    }

    /** The speech service is not here, so there is nothing to sign the request for. */
    public void authorize(String accessKeyId, String accessKeySecret) {
    }
}
