/*
 * A developer side diagnose operation whose opcode is "msg.structuredlog", with a fixed
 * description string.
 */
package com.alibaba.mobileim.assisttool.handlers.developer;

public class DMsgStructuredLogCollection extends DeveloperOperation {

    @Override
    public String getOperationCode() {
        return "msg.structuredlog";
    }

    @Override
    public String getOperationDesc() {
        return "消息结构化日志";
    }
}
