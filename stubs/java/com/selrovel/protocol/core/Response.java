// Stand-in for the LWP protocol library's reply: a status, headers and a body.
package com.selrovel.protocol.core;

import java.util.HashMap;
import java.util.Map;

public class Response {
    private final Constants.Status status;
    private final Map<String, String> headers;
    private final byte[] payload;

    private Response(Constants.Status status, Map<String, String> headers, byte[] payload) {
        this.status = status;
        this.headers = headers;
        this.payload = payload;
    }

    public static Builder response(Request request, Constants.Status status) {
        Builder builder = new Builder(status);
        String dataType = request == null ? null : request.header("dt");
        if (dataType != null) {
            builder.header("dt", dataType);
        }
        return builder;
    }

    public Constants.Status status() {
        return status;
    }

    public byte[] payload() {
        return payload;
    }

    public String header(String name) {
        return headers.get(name);
    }

    public static class Builder {
        private final Constants.Status status;
        private final Map<String, String> headers = new HashMap<String, String>();
        private byte[] payload;

        Builder(Constants.Status status) {
            this.status = status;
        }

        public Builder header(String name, String value) {
            headers.put(name, value);
            return this;
        }

        public Builder payload(byte[] payload) {
            this.payload = payload;
            return this;
        }

        public Response build() {
            return new Response(status, headers, payload);
        }
    }
}
