package com.alibaba.sharkupload.core.segment.strategy;

/**
 * Makes the segment size strategy of one request.
 */
public interface ISizeDecisionStrategyFactory {

    ISizeDecisionStrategy generate();
}
