/*
 * Sends a POST to "mtop.lanlan.community.postcommentscore.removeScore", version 1.0, and returns
 * the reply as a CommunityDislikeCommentVO. acquireVO passes this descriptor and the caller's data
 * and headers to ApiRequestUtils.apiRequestSync, then converts the response through
 * BaseVO.createVOByMtopResponse. The class holds only two string constants and keeps no state
 * between calls.
 */
package com.alibaba.android.rainbow_data_remote.api.community;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.CommunityDislikeCommentVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopResponse;

public class CommunityDislikeCommentApi implements BaseApi, IVOAcquire<CommunityDislikeCommentVO> {

	/**
	 * "postId" and "commentId" each hold their own name as their value; this class does not read
	 * them.
	 */
	public static final String postId = "postId";
	public static final String commentId = "commentId";

	@Override
	public String API_NAME() {
		return "mtop.lanlan.community.postcommentscore.removeScore";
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
	 * Of the three requirement flags, only NEED_TOKEN returns true.
	 */
	@Override
	public boolean NEED_TOKEN(){ return true; }

	@Override
	public MethodEnum METHOD() {
		//POST
		return MethodEnum.POST;
	}

	@Override
	public CommunityDislikeCommentVO acquireVO(Map data, Map headers) {
		MtopResponse response = ApiRequestUtils.apiRequestSync(this, data, headers);
		// Conversion happens only after apiRequestSync has returned its MtopResponse.
		return BaseVO.createVOByMtopResponse(CommunityDislikeCommentVO.class, response);
	}
}
