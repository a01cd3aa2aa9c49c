package com.aliyun.nativecrash;

public class NativeError extends Error {
    static StackTraceElement[] prefixStackTrace = new StackTraceElement[0];
    private static final long serialVersionUID = 1;

    public NativeError(String title, int threadID) {
        super(title + " in thread " + threadID);
    }

    @Override
    public Throwable fillInStackTrace() {
        // Refilled first so getStackTrace holds the current Java stack before the prefix is
        // spliced in.
        super.fillInStackTrace();
        StackTraceElement[] oldStack = getStackTrace();
        // Result is prefixStackTrace followed by the Java frames minus the topmost one, e.g. 2
        // prefix frames and 5 Java frames give 6.
        StackTraceElement[] newStack = new StackTraceElement[((prefixStackTrace.length + oldStack.length) - 1)];
        int index = 0;
        int i = 0;
        while (true) {
            StackTraceElement[] stackTraceElementArr = prefixStackTrace;
            if (i >= stackTraceElementArr.length) {
                break;
            }
            newStack[index] = stackTraceElementArr[i];
            i++;
            index++;
        }
        // skip the topmost frame of the Java stack
        int i2 = 1;
        while (i2 < oldStack.length) {
            newStack[index] = oldStack[i2];
            i2++;
            index++;
        }
        setStackTrace(newStack);
        return this;
    }
}
