/*
 * Sends a POST to "mtop.lanlan.user.homepage.checkViewerList", version 1.0, and converts the reply
 * into a NoDataVO rather than a call-specific model. acquireVO runs ApiRequestUtils.apiRequestSync
 * with this descriptor and the caller's maps, then BaseVO.createVOByMtopResponse.
 */
package com.alibaba.android.rainbow_data_remote.api.community;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.NoDataVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopResponse;

public class CheckViewerListApi implements BaseApi, IVOAcquire<NoDataVO> {

	@Override
	public String API_NAME() {
		return "mtop.lanlan.user.homepage.checkViewerList";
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
	 * NEED_TOKEN returns true while the ecode and session flags return false.
	 */
	@Override
	public boolean NEED_TOKEN(){ return true; }

	@Override
	public MethodEnum METHOD() {
		//POST
		return MethodEnum.POST;
	}

	@Override
	public NoDataVO acquireVO(Map data, Map headers) {
		MtopResponse response = ApiRequestUtils.apiRequestSync(this, data, headers);
		// The reply is converted even though the result type is NoDataVO.
		return BaseVO.createVOByMtopResponse(NoDataVO.class, response);
	}
}
