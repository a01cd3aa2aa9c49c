package com.alibaba.mobileim.assisttool.handlers.user;

/**
 * A user side operation that collects logs and answers with the outcome.
 */
public abstract class LogCollection extends UserOperation {
}
