/*
 * Callable run on the resolver's pool that asks a fixed HTTP endpoint for one host's address and
 * turns the JSON reply into a HostObject. call builds a GET URL with the URL-encoded host name and
 * reads the body through getResponseContent. On status 200 it parses the body with
 * getHostFromJson, which also writes the result into HttpDNSCache. Non-200 replies log the error
 * code taken from the body, and failures hand null to the waiting Future.
 */
package com.alibaba.sdk.android.media.httpdns;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 后台查询类
 * 
 */
class QueryHostTask implements Callable<HostObject> {
	private String hostName;
	private boolean isRequestRetried = false;

	public QueryHostTask(String host) {
		hostName = host;
	}

	@Override
	public HostObject call() {
		try {
			// 请求接口
			String url = "http://203.107.1.1/YOUR_ACCOUNT_ID/d?host="
					+ URLEncoder.encode(hostName, "UTF-8");
			HttpDNSLog.logD("[QueryHostTask.call] - buildUrl: " + url);
			HttpURLConnection conn = openConnection(url);
			int code = conn.getResponseCode();
			// The body is read before the status is checked, so an error reply can still be parsed
			// for its code field.
			String msg = getResponseContent(conn);
			if (code == 200) { // success
				HttpDNSLog.logD("[QueryHostTask.call] - success code: " + code
						+ ", message: " + msg);
				return getHostFromJson(msg);
			}

			// error
			HttpDNSLog.logW("[QueryHostTask.call] - failed code: " + code
					+ ", message: " + getErrorCodeStr(msg));
		} catch (Exception e) {
			if (HttpDNSLog.isEnabled()) {
				e.printStackTrace();
			}
		}

		// 需要重试时，再请求一次
		if (isRequestRetried == true) {
			isRequestRetried = false;
			return call();
		}

		return null;
	}

	private HttpURLConnection openConnection(String urlExpr) throws Exception {
		// 1.open connection
		URL url = new URL(urlExpr);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		// The connect and read timeouts are 10 seconds each, which bounds how long a synchronous
		// resolve blocks.
		conn.setUseCaches(true);
		conn.setDoOutput(false); // The GET method does not have a body!
		conn.setConnectTimeout(10000); // 10 秒超时
		conn.setReadTimeout(10000);

		return conn;
	}

	private String getResponseContent(HttpURLConnection conn) throws Exception {
		StringBuilder buf = new StringBuilder();

		// 获取HTTP Response的Stream，获取失败时使用异常流
		InputStream inputStream = null;
		try {
			// getInputStream throws on HTTP error statuses, so the error stream is used to read
			// the server's message; if that stream is null too, the body stays empty.
			inputStream = conn.getInputStream();
		} catch (Exception e) {
			inputStream = conn.getErrorStream();
			HttpDNSLog.logD("[QueryHostTask.getResponseContent] - Exception: "
					+ e.toString());
		}

		// 将HTTP Response Stream转换成String数据
		if (inputStream != null) {
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new InputStreamReader(inputStream,
						"UTF-8"));
				String line;
				while ((line = reader.readLine()) != null) {
					// Line breaks are dropped when lines are joined, which JSON parsing tolerates.
					buf.append(line);
				}
			} catch (Exception e) {
				HttpDNSLog
						.logD("[QueryHostTask.getResponseContent] - Exception: "
								+ e.toString());
			} finally {
				inputStream.close();
				if (reader != null) {
					reader.close();
				}
			}
		}

		return buf.toString();
	}

	/**
	 * 读取json数据
	 */
	private HostObject getHostFromJson(String buf) throws Exception {
		if (buf == null || buf.length() == 0) {
			return null;
		}

		JSONObject json = new JSONObject(buf);
		String host = json.optString("host", null);
		// A reply for a different host, compared case-insensitively, is discarded and nothing is
		// cached.
		if (host == null || !host.equalsIgnoreCase(hostName)) {
			return null;
		}

		// A missing ttl defaults to 60 seconds; a missing or empty ips array leaves ip null, but
		// the entry is still cached.
		long ttl = json.optLong("ttl", 60); // 默认60秒
		String ip = null;
		JSONArray ips = json.optJSONArray("ips");
		if (ips != null) {
			// Only the first address in ips is used.
			ip = ips.optString(0, null);
		}
		HttpDNSLog.logD("[QueryHostTask.call] - resolve host:" + host
				+ " ip:" + ip + " ttl:" + ttl);

		// 缓存起来
		HostObject obj = new HostObject();
		obj.setHostName(host);
		obj.setTtl(ttl);
		obj.setIp(ip);
		// The query time is stored in seconds, the same unit as the ttl.
		obj.setQueryTime(System.currentTimeMillis() / 1000);
		HttpDNSCache.getInstance().insert(obj);

		return obj;
	}

	private String getErrorCodeStr(String buf) throws Exception {
		if (buf == null || buf.length() == 0) {
			return null;
		}
		JSONObject json = new JSONObject(buf);
		// Returns only the code field of an error body; a body that is not JSON throws, and call
		// catches it.
		return json.optString("code", null);
	}

}
