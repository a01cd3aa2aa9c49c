package com.alibaba.security.biometrics.build;

/**
 * play plays the given raw sound resource and returns its id; setMuted takes the muted state.
 */
public interface SoundPlayer {

    public void start();

    public boolean isRunning();

    public void stop();

    public void setMuted(boolean muted);

    public int play(int rawResId);

}
