/*
 * Fetches a summary from "mtop.lw.rainbow.community.aoiCommon.getAoiSummary" (version 1.0, POST)
 * as an AoiSummaryVO. acquireVO sends this descriptor with the caller's data and headers through
 * ApiRequestUtils.apiRequestSync. It then converts the MtopResponse with
 * BaseVO.createVOByMtopResponse. No constants name the parameters, so the caller decides the keys.
 */
package com.alibaba.android.rainbow_data_remote.api.community;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.AoiSummaryVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopResponse;

public class AoiSummaryApi implements BaseApi, IVOAcquire<AoiSummaryVO> {

	@Override
	public String API_NAME() {
		return "mtop.lw.rainbow.community.aoiCommon.getAoiSummary";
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
	 * Only the token flag is set among the requirement flags.
	 */
	@Override
	public boolean NEED_TOKEN(){ return true; }

	@Override
	public MethodEnum METHOD() {
		//POST
		return MethodEnum.POST;
	}

	@Override
	public AoiSummaryVO acquireVO(Map data, Map headers) {
		MtopResponse response = ApiRequestUtils.apiRequestSync(this, data, headers);
		// The conversion runs only after apiRequestSync has handed back its response.
		return BaseVO.createVOByMtopResponse(AoiSummaryVO.class, response);
	}
}
