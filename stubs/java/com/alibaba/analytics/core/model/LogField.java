// Stand-in for the UT analytics SDK's LogField: the fields of a UT log record.
package com.alibaba.analytics.core.model;

public enum LogField {
    PAGE,
    EVENTID,
    ARG1,
    ARG2,
    ARG3,
    ARGS
}
