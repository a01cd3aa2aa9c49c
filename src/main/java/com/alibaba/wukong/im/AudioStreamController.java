package com.alibaba.wukong.im;

import java.util.List;

/**
 * Controls an audio message recorded and uploaded as a stream.
 */
public interface AudioStreamController {
    void cancel();

    void finish();

    void finish(long duration, List<Integer> volumns);
}
