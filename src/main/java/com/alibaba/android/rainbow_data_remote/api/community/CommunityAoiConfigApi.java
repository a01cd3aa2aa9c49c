/*
 * Loads configuration from "mtop.lw.rainbow.community.aoiconfig.get", version 1.0, by POST, as a
 * CommunityAoiConfigVO. acquireVO runs ApiRequestUtils.apiRequestSync with this descriptor and the
 * caller's data and headers. It then turns the response into the result via
 * BaseVO.createVOByMtopResponse.
 */
package com.alibaba.android.rainbow_data_remote.api.community;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.CommunityAoiConfigVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopResponse;

public class CommunityAoiConfigApi implements BaseApi, IVOAcquire<CommunityAoiConfigVO> {

	/**
	 * Holds "aoiId", its own name, and nothing in this class reads it.
	 */
	public static final String aoiId = "aoiId";

	@Override
	public String API_NAME() {
		return "mtop.lw.rainbow.community.aoiconfig.get";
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
	 * Only NEED_TOKEN is true; NEED_ECODE and NEED_SESSION return false.
	 */
	@Override
	public boolean NEED_TOKEN(){ return true; }

	@Override
	public MethodEnum METHOD() {
		//POST
		return MethodEnum.POST;
	}

	@Override
	public CommunityAoiConfigVO acquireVO(Map data, Map headers) {
		MtopResponse response = ApiRequestUtils.apiRequestSync(this, data, headers);
		return BaseVO.createVOByMtopResponse(CommunityAoiConfigVO.class, response);
	}
}
