/*
 * Starts an upload of the logs named by str1 and answers success, with no channel login needed.
 */
package com.alibaba.tcms.action;

import android.os.ResultReceiver;
import com.alibaba.tcms.TCMResult;
import com.alibaba.tcms.action.param.CallTcmsParam;
import com.alibaba.wxlib.log.LogUpload;

/**
 * Uploads the push service's log files (named by the parameter).
 */
public class FileLogUploadAction extends Action {

	@Override
	public boolean checkLogin() {
		return false;
	}

	@Override
	public void process(CallTcmsParam param, ResultReceiver receiver) {
		// Nothing from the upload call is checked, so the answer is always code 0.
		LogUpload.wxLogUploadIMLog(param.str1, true, null, 0);
		send(receiver, booleanResult(0));
	}
}
