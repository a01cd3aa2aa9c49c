/*
 * A developer side diagnose operation whose opcode is "device.config", with a fixed description
 * string.
 */
package com.alibaba.mobileim.assisttool.handlers.developer;

public class DPhoneConfigCollection extends DeveloperOperation {

    @Override
    public String getOperationCode() {
        return "device.config";
    }

    @Override
    public String getOperationDesc() {
        return "手机硬件信息";
    }
}
