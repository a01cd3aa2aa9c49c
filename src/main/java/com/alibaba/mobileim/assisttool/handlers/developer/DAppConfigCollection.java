/*
 * A developer side diagnose operation whose opcode is "app.config", with a fixed description.
 */
package com.alibaba.mobileim.assisttool.handlers.developer;

public class DAppConfigCollection extends DeveloperOperation {

    @Override
    public String getOperationCode() {
        return "app.config";
    }

    @Override
    public String getOperationDesc() {
        return "软件信息";
    }
}
