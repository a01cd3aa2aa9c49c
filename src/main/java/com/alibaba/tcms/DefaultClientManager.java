/*
 * Handles pushed command messages. onPushData parses the outer JSON, keeps only type 0 messages
 * with a non-empty data string, and turns that string into an NtfCommandVO. A command whose appkey
 * is empty or "1" is handled here, where only uploadLog acts, by dumping and uploading the log.
 * Any other appkey is passed to TCMPushIO.dispatchToApp. init only stores the given Context.
 */
package com.alibaba.tcms;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.wxlib.log.LogUpload;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;
import com.alibaba.wxlib.util.SysUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class DefaultClientManager {
	private static final String APPKEY = "appkey";

	private static final String V = "v";

	private static final String F = "f";

	private static final String P1 = "p1";
	
	private static final String P2 = "p2";
	
	private static final String P3 = "p3";
	
	private static final String TAG = "DefaultClientManager";
	
	private static DefaultClientManager instance = new DefaultClientManager();
	private long lastRecvTime;
	
	public static DefaultClientManager getInstance() {
		return instance;
	}
	
	private Context context;
	public void init(Context ctx) {
		context = ctx;
	}
	
	public void onPushData(long msgId, String cmd, String m, String clientId, boolean isFlowScope) {
		String s = null;
		try {
			JSONObject obj = new JSONObject(m);
			// getInt throws JSONException when type is missing; the catch below then logs the
			// message.
			int type = obj.getInt("type");
			if (obj.has("data")) {
				s = obj.getString("data");
			}
			
			if (TextUtils.isEmpty(s) || type != 0) {
				return;
			}
			
			NtfCommandVO vo = convert2NtfVO(s);
			if (vo != null) {
				if (TextUtils.isEmpty(vo.appkey) || "1".equals(vo.appkey)) {
					if("uploadLog".equals(vo.f)){
						long currentTime = System.currentTimeMillis();
						// Allows at most one log upload per five seconds. With lastRecvTime 10000,
						// a command at 14000 is ignored and one at 15001 runs. The time is
						// recorded before the client id check, so a command dropped for an empty
						// id still starts a new window.
						if(currentTime - lastRecvTime > 5*1000){
							lastRecvTime = currentTime;
							
							if( !TextUtils.isEmpty(TCMPushIO.getInstance().mXpushCid)){
								WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
									@Override
									public void run() {
										// Names the dump file down to the second, so uploads that
										// pass the throttle write separate files.
										String dateStr = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
										LogUpload.writeFileOfDumpAndLog(SysUtil.getLogPath() + "log_"+dateStr+".txt");
										LogUpload.checkUploadFile(TCMPushIO.getInstance().mXpushCid);
									}
								});
							}
						}
					}
				}else{
					TCMPushIO.getInstance().dispatchToApp(msgId, vo.appkey, vo.f, clientId, isFlowScope);
				}
			}
		} catch (JSONException e) {
			WxLog.e(TAG, e.getMessage());
		}
	}

	/**
	 * @param m JonString，ps: {"appkey":"taobao", "f":"command", "p1":""}
	 */
	public NtfCommandVO convert2NtfVO(String m) {
		NtfCommandVO vo = new NtfCommandVO();
		try {
			JSONObject obj = new JSONObject(m);
			// Without the "v" key the result is null, just as on a parse error, so callers must
			// check for null.
			if (obj.has(V)) {		// jsonstring 有版本号
				if (obj.has(APPKEY)) {
					vo.appkey = obj.getString(APPKEY);
				}
				if (obj.has(F)) {
					vo.f = obj.getString(F);
				}
				if (obj.has(P1)) {
					vo.p1 = obj.getString(P1);
				}
				if (obj.has(P2)) {
					vo.p2 = obj.getString(P2);
				}
				if (obj.has(P3)) {
					vo.p3 = obj.getString(P3);
				}
			} else {
				vo = null;
			}
		} catch (JSONException e) {
			vo = null;
			WxLog.e(TAG, e.getMessage());
		}
		return vo;
	}
	
	private void processNtfCommand(NtfCommandVO vo) {
	}
}
