/*
 * Calls "mtop.lanlan.user.friend.checkCareHint", version 1.0, by POST, and returns the reply as a
 * CheckCareHintVO. acquireVO performs the request via ApiRequestUtils.apiRequestSync with this
 * descriptor, data and headers, then converts the response via BaseVO.createVOByMtopResponse. The
 * class declares no fields or parameter constants.
 */
package com.alibaba.android.rainbow_data_remote.api.community;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.CheckCareHintVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopResponse;

public class CheckCareHintApi implements BaseApi, IVOAcquire<CheckCareHintVO> {

	@Override
	public String API_NAME() {
		return "mtop.lanlan.user.friend.checkCareHint";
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
	 * Of the requirement flags, only NEED_TOKEN is true.
	 */
	@Override
	public boolean NEED_TOKEN(){ return true; }

	@Override
	public MethodEnum METHOD() {
		//POST
		return MethodEnum.POST;
	}

	@Override
	public CheckCareHintVO acquireVO(Map data, Map headers) {
		MtopResponse response = ApiRequestUtils.apiRequestSync(this, data, headers);
		// CheckCareHintVO.class selects the type that the response is converted into.
		return BaseVO.createVOByMtopResponse(CheckCareHintVO.class, response);
	}
}
