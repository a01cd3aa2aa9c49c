package com.alibaba.mobileim.assisttool.handlers;

/**
 * A diagnose operation, known by the opcode that the command and the answer carry.
 */
public interface Operation {

    String getOperationCode();
}
