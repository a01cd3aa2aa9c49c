/*
 * Wraps the POST call "mtop.lanlan.bops.operation.addPostScoreWithReason", version 1.0, and turns
 * its reply into a ChattingPostScoreVO. acquireVO hands this descriptor plus the caller's data and
 * headers to ApiRequestUtils.apiRequestSync, then gives the resulting MtopResponse to
 * BaseVO.createVOByMtopResponse.
 */
package com.alibaba.android.rainbow_data_remote.api.community;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.ChattingPostScoreVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopResponse;

public class AddChattingPostScoreApi implements BaseApi, IVOAcquire<ChattingPostScoreVO> {

	/**
	 * Each constant's value equals its name, and this class never reads either of them.
	 */
	public static final String postId = "postId";
	public static final String reason = "reason";

	@Override
	public String API_NAME() {
		return "mtop.lanlan.bops.operation.addPostScoreWithReason";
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
	 * Only the token flag is true; NEED_ECODE and NEED_SESSION stay false.
	 */
	@Override
	public boolean NEED_TOKEN(){ return true; }

	@Override
	public MethodEnum METHOD() {
		//POST
		return MethodEnum.POST;
	}

	@Override
	public ChattingPostScoreVO acquireVO(Map data, Map headers) {
		MtopResponse response = ApiRequestUtils.apiRequestSync(this, data, headers);
		// CancelChattingPostScoreApi returns this same ChattingPostScoreVO type for its call.
		return BaseVO.createVOByMtopResponse(ChattingPostScoreVO.class, response);
	}
}
