package com.alibaba.tcms.env;

import android.content.Context;

/**
 * The hosts of one push environment and its cached login address list.
 */
public interface TCMEnv {

	String getAllotUrl();

	String getLogUploadUrl();

	String getIpList(Context context);

	String getDefaultIp();

	void saveIpList(Context context, String iplist);
}
