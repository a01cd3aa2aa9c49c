/*
 * Calls "mtop.lanlan.community.aoiinfo.getAoiPoiFeedHeadModel", version 1.0, by POST, and returns
 * the reply as an AoiPoiFeedHeadVO. acquireVO forwards the caller's data and headers, with this
 * descriptor, to ApiRequestUtils.apiRequestSync. It then converts the returned MtopResponse with
 * BaseVO.createVOByMtopResponse.
 */
package com.alibaba.android.rainbow_data_remote.api.community;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.AoiPoiFeedHeadVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopResponse;

public class AoiPoiFeedHeadApi implements BaseApi, IVOAcquire<AoiPoiFeedHeadVO> {

	/**
	 * The "aoiId" and "poiId" constants each carry their own name as their value; this class does
	 * not read them.
	 */
	public static final String aoiId = "aoiId";
	public static final String poiId = "poiId";

	@Override
	public String API_NAME() {
		return "mtop.lanlan.community.aoiinfo.getAoiPoiFeedHeadModel";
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
	 * Among the three requirement flags, only NEED_TOKEN is true.
	 */
	@Override
	public boolean NEED_TOKEN(){ return true; }

	@Override
	public MethodEnum METHOD() {
		//POST
		return MethodEnum.POST;
	}

	@Override
	public AoiPoiFeedHeadVO acquireVO(Map data, Map headers) {
		MtopResponse response = ApiRequestUtils.apiRequestSync(this, data, headers);
		return BaseVO.createVOByMtopResponse(AoiPoiFeedHeadVO.class, response);
	}
}
