/*
 * Requests the feed head model from "mtop.lanlan.community.aoiinfo.getFeedHeadModel", version 1.0,
 * by POST, and returns it as an AoiFeedHeadVO. acquireVO does the request through
 * ApiRequestUtils.apiRequestSync and then the conversion through BaseVO.createVOByMtopResponse, in
 * that order. No fields are declared, so an instance carries no state of its own.
 */
package com.alibaba.android.rainbow_data_remote.api.community;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.AoiFeedHeadVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopResponse;

public class AoiFeedHeadApi implements BaseApi, IVOAcquire<AoiFeedHeadVO> {

	@Override
	public String API_NAME() {
		return "mtop.lanlan.community.aoiinfo.getFeedHeadModel";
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
	 * The token flag is true, while NEED_ECODE and NEED_SESSION return false.
	 */
	@Override
	public boolean NEED_TOKEN(){ return true; }

	@Override
	public MethodEnum METHOD() {
		//POST
		return MethodEnum.POST;
	}

	@Override
	public AoiFeedHeadVO acquireVO(Map data, Map headers) {
		MtopResponse response = ApiRequestUtils.apiRequestSync(this, data, headers);
		// Passing AoiFeedHeadVO.class chooses the result type that the response is converted into.
		return BaseVO.createVOByMtopResponse(AoiFeedHeadVO.class, response);
	}
}
