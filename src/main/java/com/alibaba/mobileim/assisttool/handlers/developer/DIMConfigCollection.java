/*
 * A developer side diagnose operation whose opcode is "im.config", with a fixed description.
 */
package com.alibaba.mobileim.assisttool.handlers.developer;

public class DIMConfigCollection extends DeveloperOperation {

    @Override
    public String getOperationCode() {
        return "im.config";
    }

    @Override
    public String getOperationDesc() {
        return "消息相关设置";
    }
}
