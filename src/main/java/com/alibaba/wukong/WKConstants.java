package com.alibaba.wukong;

public final class WKConstants {

    /**
     * The IM server environment the SDK talks to.
     */
    public enum Environment {
        ONLINE("online"),
        PRERELEASE("pre"),
        DEBUG("daily");

        private final String value;

        Environment(String value) {
            this.value = value;
        }

        /**
         * The name the server knows the environment by.
         */
        public String getValue() {
            return value;
        }
    }

    private WKConstants() {
    }
}
