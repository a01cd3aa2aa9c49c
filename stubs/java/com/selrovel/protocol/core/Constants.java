// Stand-in for the LWP protocol library's constants: the reply status codes.
package com.selrovel.protocol.core;

public final class Constants {

    public enum Status {
        OK(200),
        BAD_REQUEST(400),
        UNAUTHORIZED(401),
        NOT_FOUND(404),
        REQUEST_TIMEOUT(408),
        INTERNAL_SERVER_ERROR(500),
        NETWORK_BROKEN(600),
        UNKNOWN(-1);

        public final int code;

        Status(int code) {
            this.code = code;
        }
    }

    private Constants() {
    }
}
