package com.alibaba.android.luffy.face.event;

/**
 * Event carrying one success flag, fixed at construction.
 */
public class ValidationResult {

    private boolean success;

    public ValidationResult(boolean result) {
        success = result;
    }

    public boolean getResult() {
        return success;
    }
}
