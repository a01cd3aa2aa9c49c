package com.alibaba.mobileim.kit.photodeal;

/**
 * How many texts still float on the text layer.
 */
public interface TextActionCacheQuery {
    int getCachedTextCount();
}
