/*
 * A developer side diagnose operation whose opcode is "msg.arrive.monitor", with a fixed
 * description string.
 */
package com.alibaba.mobileim.assisttool.handlers.developer;

public class DMsgArriveMonitorOperation extends DeveloperOperation {

    @Override
    public String getOperationCode() {
        return "msg.arrive.monitor";
    }

    @Override
    public String getOperationDesc() {
        return "个人消息到达率开关";
    }
}
