package com.alibaba.wxlib.log;

import com.taobao.tao.log.TLog;

/**
 * Switch of the Taobao log (TLog) that LogHelper writes to.
 */
public class TaoLog {

    public void setLogSwitcher(boolean on) {
        TLog.setLogSwitcher(on);
    }
}
