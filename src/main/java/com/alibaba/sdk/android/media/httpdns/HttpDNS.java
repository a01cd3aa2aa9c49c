/*
 * Gives the app one shared resolver that maps a host name to an IP, switched on and off by the
 * static enable flag. init must run first to create the singleton. Once enable is true,
 * getInstance lazily creates a five-thread pool and the per-network cache. getIpByHost checks the
 * downgrade policy, then the cache, and on a miss or an unusable entry submits a QueryHostTask to
 * the pool, waiting for it only in the synchronous case. The static setters hand logging,
 * downgrade limits and expired-IP permission to HttpDNSLog and HttpDNSPolicy.
 */
package com.alibaba.sdk.android.media.httpdns;

import android.content.Context;
import android.net.Proxy;
import android.os.Build;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class HttpDNS {
	/**
	 * getInstance and getIpByHost both check this flag and return null while it is false;
	 * setEnable can change it at any time.
	 */
	private static boolean enable = false;
	private static HttpDNS INSTANCE = null;

	private Context mContext;
	private ExecutorService pool;

	private HttpDNS(Context context) {
		// Keeps the application context, so the singleton does not hold on to the caller's
		// Activity or Service.
		mContext = context.getApplicationContext();
	}

	public static void init(Context context) {
		// The check runs twice, outside and inside the class lock, so concurrent first calls build
		// a single instance; later calls with another context have no effect.
		if (INSTANCE == null) {
			synchronized (HttpDNS.class) {
				if (INSTANCE == null) {
					INSTANCE = new HttpDNS(context);
				}
			}
		}
	}

	public static HttpDNS getInstance() {
		if (enable) {
			// The pool and cache are created on the first enabled call rather than in init, so a
			// disabled resolver starts no threads; the same class lock as init guards this step.
			if (INSTANCE.pool == null) {
				synchronized (HttpDNS.class) {
					if (INSTANCE.pool == null) {
						INSTANCE.pool = Executors.newFixedThreadPool(5);
						HttpDNSCache.init(INSTANCE.mContext);
					}
				}
			}
			return INSTANCE;
		}
		return null;
	}

	/**
	 * 同步方法, 需要异步调用
	 */
	public String resolve(String hostName) throws Exception {
		return getIpByHost(hostName, true);
	}

	/**
	 * 异步获取IP, 当前不能保证一定能获取到
	 */
	public String asyncResolve(String hostName) throws Exception {
		return getIpByHost(hostName, false);
	}

	/**
	 * 先查缓存, 缓存不可用时通过网络查询; isSync为true时等待网络查询结果
	 */
	String getIpByHost(String hostName, boolean isSync) throws Exception {
		if (!enable) {
			return null;
		}
		String vip = null;
		if (HttpDNSPolicy.isNeedDownGrading()) {
			HttpDNSLog
					.logD("[HttpDNS.getIpByHost] - The number of downgrading exceeds the threshold value! return null.");
			return null;
		} else {
			HostObject cacheObj = HttpDNSCache.getInstance().query(hostName);
			if (cacheObj != null && cacheObj.isUsable()) {
				HttpDNSLog
						.logD("[HttpDNS.getIpByHost] - fetch result from cache, "
								+ "host: "
								+ hostName
								+ ", ip: "
								+ cacheObj.getIp());
				vip = cacheObj.getIp();
			} else {
				HttpDNSLog
						.logD("[HttpDNS.getIpByHost] - fetch result from network, host: "
								+ hostName);
				// The task inserts its own result into the cache, so an asynchronous call that
				// returns null here can still fill the cache for a later query.
				Future<HostObject> future = pool.submit(new QueryHostTask(
						hostName));
				if (isSync == true) {
					// Blocks the caller until the network query finishes, bounded by the task's
					// timeouts; any exception leaves vip null.
					try {
						HostObject host = future.get();
						vip = (host == null) ? null : host.getIp();
					} catch (Exception e) {
						if (HttpDNSLog.isEnabled()) {
							e.printStackTrace();
						}
					}
				}
			}
		}

		return vip;
	}

	public static boolean isEnable() {
		return enable;
	}

	public static void setEnable(boolean b) {
		enable = b;
	}

	public static void enableLog(boolean b) {
		HttpDNSLog.enableLog(b);
	}

	/**
	 * Runs the policy callback on a new thread so the caller is not held up by it.
	 */
	public void callbackDownGrading(final int type) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpDNSPolicy.callbackDownGrading(type);
			}
		}).start();
	}

	public boolean setMaxDownGrading(int maxDownGrading) {
		boolean result = true;
		// Values below 1 are rejected and the current limit is kept; for example 0 returns false,
		// while 3 sets the limit and returns true.
		if (maxDownGrading < 1) {
			result = false;
		} else {
			HttpDNSPolicy.Max_Down_Grading_Num = maxDownGrading;
		}
		return result;
	}

	/**
	 * 设置是否允许使用过期IP
	 * 
	 * @param expiredIpEnable
	 */
	public static void setExpiredIpEnable(boolean expiredIpEnable) {
		HttpDNSPolicy.expiredIpEnable = expiredIpEnable;
	}

	public static boolean isExpiredIpEnable() {
		return HttpDNSPolicy.expiredIpEnable;
	}

	/**
	 * 判断系统是否设置了代理
	 */
	@SuppressWarnings("deprecation")
	public boolean isProxyExist() {
		String proxyHost = "";
		int proxyPort = -1;
		// From API 14 on, the proxy comes from system properties and a missing port reads as -1; a
		// non-numeric port makes parseInt throw.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// 4.0+
			proxyHost = System.getProperty("http.proxyHost");
			String portStr = System.getProperty("http.proxyPort");
			proxyPort = Integer.parseInt((portStr != null ? portStr : "-1"));
		} else {
			// 4.0-
			proxyHost = Proxy.getHost(mContext);
			proxyPort = Proxy.getPort(mContext);
		}

		// A proxy counts as set when a host is present and the port is not -1.
		if (proxyHost != null && proxyPort != -1) {
			return true;
		}

		return false;
	}

}
