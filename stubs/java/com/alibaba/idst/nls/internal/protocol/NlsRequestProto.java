// Stand-in for the NLS speech SDK's NlsRequestProto: the request's user fields.
package com.alibaba.idst.nls.internal.protocol;

public class NlsRequestProto {
    private String appUserId;

    public void setApp_user_id(String appUserId) {
        this.appUserId = appUserId;
    }
}
