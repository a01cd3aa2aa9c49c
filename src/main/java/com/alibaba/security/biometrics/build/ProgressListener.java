/*
 * Receives a step index through onStepChanged and a completion signal through onFinished.
 */
package com.alibaba.security.biometrics.build;

public interface ProgressListener {

    void onStepChanged(int seg);

    void onFinished();

}
