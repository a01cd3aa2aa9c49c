/*
 * Sends synchronous Mtop requests built either from a BaseApi description or from a bare API name,
 * using one shared Mtop instance held in a static field. init must run with a non-null Application
 * before any request, because the request methods use that field without a null check. Every
 * apiRequestSync overload ends in the six-argument form. That form builds the request, logs it,
 * applies timeouts, retry and headers, then blocks until the response arrives.
 */
package com.alibaba.android.rainbow_data_remote.tools;

import android.app.Application;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IDisableLog;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopRequest;
import mtopsdk.mtop.domain.MtopResponse;
import mtopsdk.mtop.intf.Mtop;
import mtopsdk.mtop.intf.MtopBuilder;
import mtopsdk.mtop.util.ReflectUtil;

public class ApiRequestUtils {
	private static final String LOG_TAG = "ApiRequestUtils";

	/**
	 * Set once by init and shared by all callers; it stays null until then.
	 */
	private static Mtop mtop;

	public static final int DEFAULT_SOCKET_TIMEOUT = 5000;
	public static final int DEFAULT_CONNECT_TIMEOUT = 5000;

	/**
	 * Synchronized so that concurrent first calls create at most one instance; later calls and a
	 * null application leave the field unchanged.
	 */
	public static synchronized void init(Application application) {
		if (mtop == null && application != null) {
			mtop = Mtop.instance(application);
		}
	}

	public static MtopResponse apiRequestSync(BaseApi api, Map data, Map headers) {
		// Ends with 20000 ms for both the connect and socket timeouts, with retries left enabled.
		return apiRequestSync(api, data, headers, 20000);
	}

	public static MtopResponse apiRequestSync(BaseApi api, Map data, Map headers, int socketTimeout) {
		// The connect timeout is fixed at 20000 ms and retries stay enabled.
		return apiRequestSync(api, data, headers, 20000, socketTimeout, false);
	}

	public static MtopResponse apiRequestSync(BaseApi api, Map data, Map headers, int connectTimeout, int socketTimeout) {
		// Unlike the shorter overloads, this one passes disableRetry as true, so the request is
		// not retried.
		return apiRequestSync(api, data, headers, connectTimeout, socketTimeout, true);
	}

	public static MtopResponse apiRequestSync(BaseApi api, Map data, Map headers, int connectTimeout, int socketTimeout, boolean disableRetry) {
		if (api == null) {
			return null;
		}
		MtopRequest mtopRequest = createMtopRequest(api, data);
		// APIs that implement IDisableLog log only their name, which keeps the request and body
		// out of the log.
		if (api instanceof IDisableLog) {
			LogUtils.LOG_MTOP_E(LOG_TAG, api.API_NAME() + " disable log");
		} else {
			LogUtils.LOG_MTOP_E(LOG_TAG, "request " + mtopRequest);
			LogUtils.LOG_MTOP_E(LOG_TAG, "body " + data);
		}
		MtopBuilder mtopBuilder = mtop.build(mtopRequest, null);
		mtopBuilder.setConnectionTimeoutMilliSecond(connectTimeout);
		mtopBuilder.setSocketTimeoutMilliSecond(socketTimeout);
		if (disableRetry) {
			mtopBuilder.retryTime(0);
		}
		if (headers != null) {
			mtopBuilder.headers(headers);
		}
		return mtopBuilder.reqMethod(api.METHOD()).syncRequest();
	}

	public static MtopResponse call(String apiName, Map<String, String> headers, Map<String, String> data) {
		// Always uses POST, version 1.0 and no ecode, whereas apiRequestSync takes these from the
		// BaseApi.
		MtopRequest mtopRequest = buildMtopRequest(apiName, data);
		MtopBuilder mtopBuilder = mtop.build(mtopRequest, null);
		if (headers != null) {
			mtopBuilder.headers(headers);
		}
		return mtopBuilder.reqMethod(MethodEnum.POST).syncRequest();
	}




	public static MtopRequest createMtopRequest(BaseApi api, Map data) {
		if (api == null) {
			return null;
		}
		MtopRequest request = new MtopRequest();
		request.setApiName(api.API_NAME());
		request.setVersion(api.VERSION());
		request.setNeedEcode(api.NEED_ECODE());
		// The data map is turned into the request's data string only for POST APIs; for any other
		// method it is dropped here.
		if (data != null && api.METHOD() == MethodEnum.POST) {
			String dataStr = ReflectUtil.converMapToDataStr(data);
			request.setData(dataStr);
		}
		return request;
	}

	private static MtopRequest buildMtopRequest(String apiName, Map<String, String> data) {
		MtopRequest request = new MtopRequest();
		request.setApiName(apiName);
		request.setVersion("1.0");
		request.setNeedEcode(false);
		request.setData(ReflectUtil.converMapToDataStr(data));
		return request;
	}

	/**
	 * Returns null until init has set the Mtop instance.
	 */
	public static String getDeviceId() {
		if (mtop != null) {
			return mtop.getDeviceId();
		}
		return null;
	}
}
