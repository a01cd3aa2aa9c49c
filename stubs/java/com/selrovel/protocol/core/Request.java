// Stand-in for the LWP protocol library's request: a url ("/r/Service/op" or a push topic), headers and a body.
package com.selrovel.protocol.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Request {
    private final String url;
    private Map<String, List<String>> headers;
    private byte[] payload;
    private long timeout;
    private MessageID messageID;

    private Request(String url, Map<String, List<String>> headers, byte[] payload, long timeout) {
        this.url = url;
        this.headers = headers;
        this.payload = payload;
        this.timeout = timeout;
        this.messageID = MessageID.newMid();
    }

    public static Builder request(String url) {
        return new Builder(url);
    }

    public String url() {
        return url;
    }

    public byte[] payload() {
        return payload;
    }

    public String header(String name) {
        List<String> values = headers == null ? null : headers.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    public Map<String, List<String>> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, List<String>> headers) {
        this.headers = headers == null ? new HashMap<String, List<String>>() : headers;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public void setMessageID(MessageID messageID) {
        this.messageID = messageID;
    }

    public static class Builder {
        private final String url;
        private final Map<String, List<String>> headers = new HashMap<String, List<String>>();
        private byte[] payload;
        private long timeout;

        Builder(String url) {
            this.url = url;
        }

        public String url() {
            return url;
        }

        public Builder header(String name, String value) {
            List<String> values = new ArrayList<String>();
            values.add(value);
            headers.put(name, values);
            return this;
        }

        public Builder payload(byte[] payload) {
            this.payload = payload;
            return this;
        }

        public Builder timeout(long timeout) {
            this.timeout = timeout;
            return this;
        }

        public Request build() {
            return new Request(url, new HashMap<String, List<String>>(headers), payload, timeout);
        }
    }
}
