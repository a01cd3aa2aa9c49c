/*
 * Calls "mtop.lw.rainbow.community.aoiMeet.seeStrangerAoiMeet", version 1.0, by POST, and returns
 * the reply as a CommunityClaimableUsersVO. acquireVO sends this descriptor plus the caller's data
 * and headers through ApiRequestUtils.apiRequestSync. It then converts the response with
 * BaseVO.createVOByMtopResponse.
 */
package com.alibaba.android.rainbow_data_remote.api.community;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.CommunityClaimableUsersVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopResponse;

public class CommunityClaimableUsersApi implements BaseApi, IVOAcquire<CommunityClaimableUsersVO> {

	/**
	 * The value is "aoiId", matching the constant's name; the class never reads it.
	 */
	public static final String aoiId = "aoiId";

	@Override
	public String API_NAME() {
		return "mtop.lw.rainbow.community.aoiMeet.seeStrangerAoiMeet";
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
	 * Token flag true; ecode and session flags false.
	 */
	@Override
	public boolean NEED_TOKEN(){ return true; }

	@Override
	public MethodEnum METHOD() {
		//POST
		return MethodEnum.POST;
	}

	@Override
	public CommunityClaimableUsersVO acquireVO(Map data, Map headers) {
		MtopResponse response = ApiRequestUtils.apiRequestSync(this, data, headers);
		// The class literal here decides the result type, CommunityClaimableUsersVO.
		return BaseVO.createVOByMtopResponse(CommunityClaimableUsersVO.class, response);
	}
}
