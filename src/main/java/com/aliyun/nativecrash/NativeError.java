/*
 * An Error whose stack trace is the shared static prefixStackTrace followed by the Java stack
 * minus its top frame. The prefix must be set before construction, because Throwable's constructor
 * calls fillInStackTrace.
 */
package com.aliyun.nativecrash;

public class NativeError extends Error {
    static StackTraceElement[] prefixStackTrace = new StackTraceElement[0];
    private static final long serialVersionUID = 1;

    public NativeError(String title, int threadID) {
        super(title + " in thread " + threadID);
    }

    @Override
    public Throwable fillInStackTrace() {
        super.fillInStackTrace();
        StackTraceElement[] oldStack = getStackTrace();
        // One slot fewer than both stacks combined, for the dropped top frame: a 3-frame prefix
        // and a 5-frame Java stack give 7 slots.
        StackTraceElement[] newStack = new StackTraceElement[((prefixStackTrace.length + oldStack.length) - 1)];
        int index = 0;
        int prefixIndex = 0;
        while (true) {
            StackTraceElement[] prefix = prefixStackTrace;
            if (prefixIndex >= prefix.length) {
                break;
            }
            newStack[index] = prefix[prefixIndex];
            prefixIndex++;
            index++;
        }
        // skip the topmost frame of the Java stack
        int oldIndex = 1;
        while (oldIndex < oldStack.length) {
            newStack[index] = oldStack[oldIndex];
            oldIndex++;
            index++;
        }
        setStackTrace(newStack);
        return this;
    }
}
