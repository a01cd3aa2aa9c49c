/*
 * Pages through results from "mtop.lw.rainbow.community.at.seeAtByPage", version 1.0, by POST,
 * returning an AtMsgSeeByPageVO for each acquireVO call. Each call sends this descriptor with the
 * caller's data and headers through ApiRequestUtils.apiRequestSync. It then converts the response
 * with BaseVO.createVOByMtopResponse. The class keeps nothing between calls, so page position has
 * to travel in the data map.
 */
package com.alibaba.android.rainbow_data_remote.api.community;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.comment.AtMsgSeeByPageVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopResponse;

public class AtMsgSeeByPageApi implements BaseApi, IVOAcquire<AtMsgSeeByPageVO> {

	/**
	 * The "timestamp", "cursor" and "pageSize" constants hold their own names as values; nothing
	 * here reads them.
	 */
	public static final String timestamp = "timestamp";
	public static final String cursor = "cursor";
	public static final String pageSize = "pageSize";

	@Override
	public String API_NAME() {
		return "mtop.lw.rainbow.community.at.seeAtByPage";
	}

	@Override
	public String VERSION() {
		return "1.0";
	}

	@Override
	public boolean NEED_ECODE() {
		return false;
	}

	@Override
	public boolean NEED_SESSION() {
		return false;
	}

	/**
	 * NEED_TOKEN is the only requirement flag returning true.
	 */
	@Override
	public boolean NEED_TOKEN(){ return true; }

	@Override
	public MethodEnum METHOD() {
		//POST
		return MethodEnum.POST;
	}

	@Override
	public AtMsgSeeByPageVO acquireVO(Map data, Map headers) {
		MtopResponse response = ApiRequestUtils.apiRequestSync(this, data, headers);
		return BaseVO.createVOByMtopResponse(AtMsgSeeByPageVO.class, response);
	}
}
