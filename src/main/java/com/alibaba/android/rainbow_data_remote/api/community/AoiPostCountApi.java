/*
 * Queries "mtop.lw.rainbow.community.aoiFeed.getAoiFeedCountAndPic", version 1.0, by POST, and
 * returns the result as an AoiPostCountVO. acquireVO first runs the request with
 * ApiRequestUtils.apiRequestSync, then converts the response with BaseVO.createVOByMtopResponse.
 * The class has no fields, so the request content comes entirely from the caller's maps.
 */
package com.alibaba.android.rainbow_data_remote.api.community;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.AoiPostCountVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopResponse;

public class AoiPostCountApi implements BaseApi, IVOAcquire<AoiPostCountVO> {

	@Override
	public String API_NAME() {
		return "mtop.lw.rainbow.community.aoiFeed.getAoiFeedCountAndPic";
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
	 * NEED_TOKEN returns true; the ecode and session flags return false.
	 */
	@Override
	public boolean NEED_TOKEN(){ return true; }

	@Override
	public MethodEnum METHOD() {
		//POST
		return MethodEnum.POST;
	}

	@Override
	public AoiPostCountVO acquireVO(Map data, Map headers) {
		MtopResponse response = ApiRequestUtils.apiRequestSync(this, data, headers);
		// The class literal given here fixes AoiPostCountVO as the type the response becomes.
		return BaseVO.createVOByMtopResponse(AoiPostCountVO.class, response);
	}
}
