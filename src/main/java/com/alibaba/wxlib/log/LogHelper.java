/*
 * Logging facade that drops any call with a null tag or message. Each call goes first to WXTLog,
 * which forwards it to TLog under the "IM_SDK." module in non-debug builds, and then to a
 * WLogWrapper-backed ILog. Info reaches the ILog only in debug builds or after TLog has failed. A
 * single TLog failure switches TLog off for the rest of the process.
 */
package com.alibaba.wxlib.log;

import android.util.Log;

import com.alibaba.wxlib.log.wlog.WLogWrapper;
import com.alibaba.wxlib.util.SysUtil;
import com.taobao.tao.log.TLog;

/**
 * 
 * 日志工具类
 * 
 */
public class LogHelper {

	private static final String MODULE = "IM_SDK.";

	private static ILog ilog = new WLogWrapper();

	/**
	 * This flag is cleared for good on the first throw from TLog; nothing shown sets it back, and
	 * it also decides whether info messages reach the ILog.
	 */
	private static boolean useTLog = true;

	public static void setDebugMode(boolean enabled) {
		// Only enabling has an effect; passing false changes nothing.
		if (enabled) {
			// 如果是DebugMode打开的话，TLog也需要相应打开。
			TaoLog taoLog = new TaoLog();
			taoLog.setLogSwitcher(true);
		}
	}

	public static void i(String tag, String subTag, String message) {
		if (message == null || tag == null)
			return;
		WXTLog(tag, message, Log.INFO);
		// 生产环境不打印debug日志到控制台
		if (!useTLog || SysUtil.isDebug()) {
			ilog.i(tag, subTag, message);
		}
	}

	public static void i(String tag, String message) {
		i(tag, "", message);
	}

	public static void d(String tag, String message) {
		d(tag, "", message);
	}

	public static void d(String tag, String subTag, String message) {
		if (message == null || tag == null)
			return;
		WXTLog(tag, message, Log.DEBUG);
		ilog.d(tag, subTag, message);
	}

	public static void e(String tag, String message) {
		e(tag, "", message);
	}

	public static void e(String tag, String subTag, String message) {
		if (message == null || tag == null)
			return;
		WXTLog(tag, message, Log.ERROR);
		ilog.e(tag, subTag, message);
	}

	public static void w(String tag, String message) {
		w(tag, "", message);
	}

	public static void w(String tag, String subTag, String message) {
		if (message == null || tag == null)
			return;
		WXTLog(tag, message, Log.WARN);
		ilog.w(tag, subTag, message);
	}

	public static void log(int priority, String tag, String message) {
		log(priority, tag, "", message);
	}

	public static void log(int priority, String tag, String subTag,
			String message) {
		if (message == null || tag == null)
			return;
		WXTLog(tag, message, priority);
		ilog.log(priority, tag, subTag, message);
	}

	private static void WXTLog(String subModuleName, String log, int priority) {
		/**
		 * 只有日常和线上版本才打开 sdklog
		 */
		if (!SysUtil.isDebug() && useTLog) {
			try {
				// The tag becomes TLog's sub-module and subTag is not forwarded. ERROR, ASSERT and
				// any unrecognised priority all map to loge.
				switch (priority) {
				case Log.VERBOSE:
					TLog.logv(MODULE, subModuleName, log);
					break;
				case Log.DEBUG:
					TLog.logd(MODULE, subModuleName, log);
					break;
				case Log.INFO:
					TLog.logi(MODULE, subModuleName, log);
					break;
				case Log.WARN:
					TLog.logw(MODULE, subModuleName, log);
					break;
				case Log.ERROR:
				case Log.ASSERT:
					TLog.loge(MODULE, subModuleName, log);
					break;
				default:
					TLog.loge(MODULE, subModuleName, log);
					break;
				}
			} catch (Throwable tr) {
				// 一些应用会拦截掉 tlog，这里做容错。
				// 一次容错后就不再输出log
				useTLog = false;
			}
		}
	}
	
	public static void flush(){
		if(ilog!=null)
			ilog.flush();
	}
}
