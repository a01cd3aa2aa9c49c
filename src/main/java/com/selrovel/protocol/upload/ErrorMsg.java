/*
 * Upload error catalogue kept twice: as plain int codes in Code and as EStatus singletons pairing
 * each code with a message. Each EStatus constructor registers itself in a shared static map keyed
 * by code, so valueOf maps a number back to its object. Because EStatus is a nested class, valueOf
 * only finds constants whose ErrorMsg fields have already been initialized and returns null
 * otherwise. The two string codes stand apart from both sets.
 */
package com.selrovel.protocol.upload;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public interface ErrorMsg {
    
    String NG_UPLOAD_RETRY = "5000";
    String NG_UPLOAD_INVALID = "4004";

    interface Code {
        public static final int FILE_NOT_FOUND = 40001;
        public static final int FILE_SIZE_ZERO = 40002;
        public static final int UPLOAD_PARAMETER_EMPTY = 40003;
        public static final int UPLOAD_TIMEOUT = 40005;
        public static final int LWP_NETWORK_ERROR = 40006;
        public static final int UPLOAD_SERVER_ERROR = 40007;
        public static final int CHECKSUM_NOT_MATCH = 40008;
        public static final int CLIENT_INTERRUPT = 40009;
        public static final int FILE_READ_ERROR = 40010;
        public static final int UNSUPPORT_FILE_FORMAT = 40011;
        public static final int UPLOAD_CANCEL = 40012;
        public static final int UPLOAD_RETRY = 40013;
        public static final int UNKNOWN_ERROR = 40020;
    }

    /**
     * Each constant is an anonymous subclass because EStatus is abstract; the numbers mirror those
     * in Code.
     */
    public final static EStatus FILE_NOT_FOUND = new EStatus(40001, "File not found") {
    };

    public final static EStatus FILE_SIZE_ZERO = new EStatus(40002, "File size zero") {
    };

    public final static EStatus UPLOAD_PARAMETER_EMPTY = new EStatus(40003, "Upload parameter empty") {
    };

    public final static EStatus UPLOAD_TIMEOUT = new EStatus(40005, "Upload timeout") {
    };

    public final static EStatus LWP_NETWORK_ERROR = new EStatus(40006, "LWP protocol network error") {
    };

    public final static EStatus UPLOAD_SERVER_ERROR = new EStatus(40007, "Upload server error") {
    };

    public final static EStatus CHECKSUM_NOT_MATCH = new EStatus(40008, "File checksum not match") {
    };

    public final static EStatus CLIENT_INTERRUPT = new EStatus(40009, "Client interrupt upload") {
    };

    public final static EStatus FILE_READ_ERROR = new EStatus(40010, "File read error") {
    };

    public final static EStatus UNSUPPORT_FILE_FORMAT = new EStatus(40011, "Unsupport file error") {
    };
    public final static EStatus UPLOAD_CANCEL = new EStatus(40012, "upload cancel") {
    };
    public final static EStatus UPLOAD_RETRY = new EStatus(40013, "upload retry") {
    };
    public final static EStatus UNKNOWN_ERROR = new EStatus(40020, "Unknown error") {
    };

    public static abstract class EStatus {
        /**
         * Registry filled by the constructor; a later instance with the same code would replace
         * the earlier entry.
         */
        private static final Map<Integer, EStatus> ALL = new HashMap<Integer, EStatus>();

        private final int code;
        private final  String reason;

        protected EStatus(int code, String reason) {
            // Locking ALL guards the HashMap, which is not thread-safe, during concurrent
            // construction and lookup.
            synchronized (ALL) {
                this.code = code;
                this.reason = reason;
                ALL.put(code, this);
            }
        }

        public static EStatus valueOf(int code) {
            synchronized (ALL) {
                return ALL.get(code);
            }
        }

        public int code() {
            return code;
        }

        public String reason() {
            return reason;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // The getClass test means two distinct anonymous subclasses are never equal even with
            // the same code and reason, so each constant equals only itself.
            if (o == null || getClass() != o.getClass()) return false;

            final EStatus status = (EStatus) o;
            return code == status.code && reason.equals(status.reason);
        }

        @Override
        public int hashCode() {
            // Hashes the same two fields equals compares, keeping equal objects at equal hash
            // codes.
            return Arrays.hashCode(new Object[]{code, reason});
        }

        @Override
        public String toString() {
            // Prints only the code; callers such as Uploader append reason() themselves when they
            // log.
            return String.valueOf(code);
        }
    }
}
