package com.alibaba.mobileim.assisttool;

import com.alibaba.mobileim.assisttool.model.DiagnoseAssistBean;

/**
 * Told of each diagnose answer that comes back from the user side.
 */
public interface AssistResponseListener {

    void onResponse(DiagnoseAssistBean assistBean);
}
