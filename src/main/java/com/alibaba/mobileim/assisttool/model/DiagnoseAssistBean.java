package com.alibaba.mobileim.assisttool.model;

import org.json.JSONObject;

/**
 * The data of a diagnose message (customType 10): a command with its opcode, and either the
 * operand of a request or the result of an answer.
 */
public class DiagnoseAssistBean {

    public String cmd;
    public int seqId;
    public String opcode;
    public String operand;
    public JSONObject result;
    public boolean isResponse;
}
