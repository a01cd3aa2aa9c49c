// Stand-in for the UT analytics SDK's UTHitBuilders: builds a hit as a map of fields.
package com.ut.mini;

import java.util.HashMap;
import java.util.Map;

public class UTHitBuilders {

    public static class UTHitBuilder {
        protected final Map<String, String> fields = new HashMap<>();

        public UTHitBuilder setProperty(String key, String value) {
            fields.put(key, value);
            return this;
        }

        public UTHitBuilder setProperties(Map<String, String> properties) {
            if (properties != null) {
                fields.putAll(properties);
            }
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(fields);
        }
    }

    public static class UTControlHitBuilder extends UTHitBuilder {
        public UTControlHitBuilder(String pageName, String controlName) {
            fields.put("PAGE", pageName);
            fields.put("ARG1", controlName);
        }
    }

    public static class UTCustomHitBuilder extends UTHitBuilder {
        public UTCustomHitBuilder(String eventLabel) {
            fields.put("ARG1", eventLabel);
        }

        public UTCustomHitBuilder setEventPage(String pageName) {
            fields.put("PAGE", pageName);
            return this;
        }

        public UTCustomHitBuilder setDurationOnEvent(long duration) {
            fields.put("ARG3", String.valueOf(duration));
            return this;
        }
    }
}
