package com.alibaba.security.biometrics.build;

/**
 * getResourceId maps an index to a resource id for each implementation.
 */
public interface FaceViewController {

    public void start();

    public boolean isRunning();

    public void stop();

    public void setEnabled(boolean enabled);

    public int getResourceId(int index);

}
