package com.alibaba.appmonitor.event;

import com.alibaba.analytics.sysprop.StringUtils;
import com.alibaba.appmonitor.pool.ObjectPool;

/**
 * Records a single outcome per event: setSuccess and setFail each set their count to 1, and
 * dumpToUTEvent reports both counts.
 */
public class CountEvent extends BaseEvent implements UTEventConvertible {

    private static final String ERROR_CODE_KEY = "errorCode";

    private static final String ERROR_MSG_KEY = "errorMsg";

    private String errorCode;

    private String errorMsg;

    private int successCount = 0;

    private int failCount = 0;

    @Override
    public void clean() {
        super.clean();
        this.successCount = 0;
        this.failCount = 0;
        this.errorCode = null;
        this.errorMsg = null;
    }

    /**
     * Convert this event object to {@link UTLogEvent}
     * 
     * @return UTLogEvent object
     */
    @Override
    public UTLogEvent dumpToUTEvent() {
        UTLogEvent event = ObjectPool.getInstance().poll(UTLogEvent.class);

        event.page = this.module;
        event.eventId = this.eventId;
        event.arg1 = this.monitorPoint;
        // arg2 holds the success count and arg3 the fail count, as decimal strings. A failed event
        // gives "0" and "1".
        event.arg2 = String.valueOf(this.successCount);
        event.arg3 = String.valueOf(this.failCount);
        // A blank code or message is left out of args rather than written as an empty value.
        if (StringUtils.isNotBlank(this.errorCode)) {
            event.args.put(ERROR_CODE_KEY, this.errorCode);
        }
        if (StringUtils.isNotBlank(this.errorMsg)) {
            event.args.put(ERROR_MSG_KEY, this.errorMsg);
        }
        if (null != this.arg) {
            event.args.put("arg", this.arg);
        }

        return event;
    }

    public String getErrorCode() {
        return this.errorCode;
    }

    public String getErrorMsg() {
        return this.errorMsg;
    }

    /**
     * Get the failed count
     * 
     * @return the failed count
     */
    public int getFailCount() {
        return this.failCount;
    }

    /**
     * Get the success count
     * 
     * @return the success count
     */
    public int getSuccessCount() {
        return this.successCount;
    }

    /**
     * Set measure value as failed, record the error code and error message
     * 
     * @param errorCode
     *            the error code
     * @param errorMessage
     *            the error message
     */
    public void setFail(String errorCode, String errorMessage) {
        // This assigns rather than increments, so repeated calls keep it at 1. It does not reset
        // successCount.
        this.failCount = 1;
        this.errorCode = errorCode;
        this.errorMsg = errorMessage;
    }

    /**
     * Set measure value as success
     */
    public void setSuccess() {
        this.successCount = 1;
    }
}
