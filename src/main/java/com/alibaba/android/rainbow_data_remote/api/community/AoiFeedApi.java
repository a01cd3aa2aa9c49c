/*
 * Fetches a post list from "mtop.lanlan.community.useraoifeed.getUserAoiFeed" (version 1.0, POST)
 * and returns it as a GetPostListVO. The class declares no parameter-name constants, so every
 * request field comes from the data map the caller passes to acquireVO.
 */
package com.alibaba.android.rainbow_data_remote.api.community;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.GetPostListVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopResponse;

public class AoiFeedApi implements BaseApi, IVOAcquire<GetPostListVO> {

	@Override
	public String API_NAME() {
		return "mtop.lanlan.community.useraoifeed.getUserAoiFeed";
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
	 * NEED_TOKEN is the only requirement flag that returns true.
	 */
	@Override
	public boolean NEED_TOKEN(){ return true; }

	@Override
	public MethodEnum METHOD() {
		//POST
		return MethodEnum.POST;
	}

	@Override
	public GetPostListVO acquireVO(Map data, Map headers) {
		// The descriptor itself is passed in, so the request layer can read the name, version,
		// flags and method above.
		MtopResponse response = ApiRequestUtils.apiRequestSync(this, data, headers);
		return BaseVO.createVOByMtopResponse(GetPostListVO.class, response);
	}
}
