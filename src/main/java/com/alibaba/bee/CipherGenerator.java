package com.alibaba.bee;

/**
 * Gives the key an encrypted database is opened with.
 */
public interface CipherGenerator {
    String generate();
}
