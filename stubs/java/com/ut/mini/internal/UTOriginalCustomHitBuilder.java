// Stand-in for the UT analytics SDK's UTOriginalCustomHitBuilder: a hit with the page, event id,
// arguments and properties it is given, as a map of fields; nothing is sent.
package com.ut.mini.internal;

import com.ut.mini.UTHitBuilders;

import java.util.Map;

public class UTOriginalCustomHitBuilder extends UTHitBuilders.UTHitBuilder {

    public UTOriginalCustomHitBuilder(String pageName, int eventId, String arg1, String arg2, String arg3,
            Map<String, String> properties) {
        fields.put("PAGE", pageName);
        fields.put("EVENTID", String.valueOf(eventId));
        fields.put("ARG1", arg1);
        fields.put("ARG2", arg2);
        fields.put("ARG3", arg3);
        setProperties(properties);
    }
}
