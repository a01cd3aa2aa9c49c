// Stand-in for the update SDK's network library NetworkResponse: a response body.
package com.alibaba.android.network.response;

public class NetworkResponse {
    private final byte[] body;

    public NetworkResponse(byte[] body) {
        this.body = body;
    }

    public byte[] getNetworkResponseByteBody() {
        return body;
    }
}
