package com.alibaba.mobileim.kit.weex;

import java.io.IOException;

/**
 * A file could not be written for want of space on its disk.
 */
public class NotEnoughSpace extends IOException {

    public NotEnoughSpace(String message) {
        super(message);
    }
}
