package com.alibaba.wxlib.log.flow;

/**
 * Outcome of one step of the log upload flow.
 */
public class ProcessResult {

    public boolean success;

    public String message;

    public ProcessResult(boolean success, String message) {
        this.success = success;
        this.message = message;
    }
}
