/*
 * Adapts raw channel responses to an IWxCallback. notify checks that the response belongs to the
 * expected command and unpacks the bytes into a fresh ItfPacker of the given class. It then
 * reports success with that packer, or an error with the code. Both entry points then commit a
 * success or failure monitor event named after the packer class, or after the command id when no
 * class is given.
 */
package com.alibaba.mobileim.channel.service;

import android.util.Log;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.itf.ItfPacker;
import com.alibaba.mobileim.channel.itf.mimsc.CascRspSiteApp;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.wxlib.util.AppMonitorWrapper;
import com.alibaba.wxlib.util.SysUtil;

public class WXServiceCallbackDefault implements IIChannelCallback {

	private static final String TAG = "WXServiceCallbackDefault";

	private final IWxCallback mNotify;
	private final int mCmd;
	private final Class<? extends ItfPacker> mCls;

	public WXServiceCallbackDefault(IWxCallback callback, int cmd,
			Class<? extends ItfPacker> cls) {
		mNotify = callback;
		mCmd = cmd;
		mCls = cls;
	}

	@Override
	public void ResponseSuccess(int cmdid, byte[] data) {
		// Even on success, a non-zero unpackData result turns this into an error.
		notify(cmdid, data, true, 0);// errCode 会被 unpackData 的返回值覆盖
		AppMonitorWrapper.alarmCommitSuccessWithNetStatus(
				"SocketChannel", mCls != null ? mCls.getSimpleName() : String.valueOf(cmdid));
	}

	@Override
	public void ResponseFail(int cmdid, int errcode, byte[] data) {
		WxLog.d(TAG+".api", cmdid + " ResponseFail, errcode:"+ errcode);
		notify(cmdid, null, false, errcode);
		AppMonitorWrapper.alarmCommitFailWithNetStatus("SocketChannel",
				mCls != null ? mCls.getSimpleName() : String.valueOf(cmdid),
				String.valueOf(errcode), "");
	}

	private void notify(int cmdid, byte[] data, boolean result, int errCode) {
		WxLog.d(TAG+".api", "cmdid:" + cmdid + " state: " + result);
		// A response for a different command is reported as error code 3 with an empty message.
		if (cmdid == mCmd) {
			ItfPacker packer = null;
			String id = "";
			// With no data or no packer class there is nothing to unpack: a success is reported
			// with a null packer, and a failure keeps the channel's error code.
			if (data != null && mCls != null) {
				try {
					packer = mCls.newInstance();
					// The unpack result replaces errCode. Zero keeps success; any other value
					// reports failure with that code and drops the half-filled packer.
					if (packer != null && (errCode = packer.unpackData(data)) == 0) {
						id = "";
					}else{
						result = false;
						id = "Itf unpack error";
						packer = null;
					}
				} catch (IllegalAccessException e) {
					WxLog.w(TAG+".api", "IllegalAccessException", e);
					WxLog.e("WxException", e.getMessage(), e);
					packer = null;
					result = false;
				} catch (InstantiationException e) {
					WxLog.w(TAG+".api", "InstantiationException", e);
					WxLog.e("WxException", e.getMessage(), e);
					packer = null;
					result = false;
				}
			}
			if (result) {
				if (mNotify != null) {
					mNotify.onSuccess(packer);
					if (packer instanceof CascRspSiteApp) {
						CascRspSiteApp cascRspSiteApp = (CascRspSiteApp) packer;
						if(IMChannel.DEBUG)
							WxLog.d(TAG, "cascRspSiteApp.retCode:"+cascRspSiteApp.getRetcode());
						if(IMChannel.DEBUG)
							WxLog.d(TAG, "cascRspSiteApp.rspData:"+cascRspSiteApp.getRspData());
					}
				}
			} else {
				if (mNotify != null) {
					Log.e("hj", "INetChannelServer returned error:" + id + ", cmdid:" + SysUtil.long2HexCatchException(cmdid) + " code: " + errCode);
					WxLog.e(TAG+".api", "INetChannelServer returned error:" + id + ", cmdid:" + SysUtil.long2HexCatchException(cmdid) + " code: " + errCode);
					mNotify.onError(errCode, "INetChannelServer returned error:" + id + ", code:" + errCode);
				}
			}
		} else {
			if (mNotify != null) {
				mNotify.onError(3, "");
			}
		}
	}

}
