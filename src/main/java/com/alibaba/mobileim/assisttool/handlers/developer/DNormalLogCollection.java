/*
 * A developer side diagnose operation whose opcode is "log.upload", with a fixed description.
 */
package com.alibaba.mobileim.assisttool.handlers.developer;

public class DNormalLogCollection extends DeveloperOperation {

    @Override
    public String getOperationCode() {
        return "log.upload";
    }

    @Override
    public String getOperationDesc() {
        return "日志上传";
    }
}
