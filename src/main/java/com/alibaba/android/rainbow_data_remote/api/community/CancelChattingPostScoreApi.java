/*
 * Wraps the POST call "mtop.lanlan.bops.operation.cancelPostScore", version 1.0, returning a
 * ChattingPostScoreVO. That is the same result type as AddChattingPostScoreApi. acquireVO runs
 * ApiRequestUtils.apiRequestSync with this descriptor and the caller's maps, then hands the
 * response to BaseVO.createVOByMtopResponse.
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

public class CancelChattingPostScoreApi implements BaseApi, IVOAcquire<ChattingPostScoreVO> {

	/**
	 * Its value is its own name, "postId"; the class itself never reads it.
	 */
	public static final String postId = "postId";

	@Override
	public String API_NAME() {
		return "mtop.lanlan.bops.operation.cancelPostScore";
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
	 * The token flag is true; NEED_ECODE and NEED_SESSION are false.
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
		return BaseVO.createVOByMtopResponse(ChattingPostScoreVO.class, response);
	}
}
