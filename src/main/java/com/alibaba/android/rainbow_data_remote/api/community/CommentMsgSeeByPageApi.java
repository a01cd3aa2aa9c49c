/*
 * Reads pages from "mtop.lanlan.community.usercomment.getUserComment", version 1.0, by POST,
 * returning a CommentMsgSeeByPageVO each call. acquireVO passes this descriptor and the caller's
 * data and headers to ApiRequestUtils.apiRequestSync, then converts the response through
 * BaseVO.createVOByMtopResponse. No paging state is stored in the class between calls.
 */
package com.alibaba.android.rainbow_data_remote.api.community;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.comment.CommentMsgSeeByPageVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopResponse;

public class CommentMsgSeeByPageApi implements BaseApi, IVOAcquire<CommentMsgSeeByPageVO> {

	/**
	 * "gmtCreate" and "limit" hold their own names as values; this class does not read either one.
	 */
	public static final String gmtCreate = "gmtCreate";
	public static final String limit = "limit";

	@Override
	public String API_NAME() {
		return "mtop.lanlan.community.usercomment.getUserComment";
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
	 * Among the three requirement flags, only the token flag is true.
	 */
	@Override
	public boolean NEED_TOKEN(){ return true; }

	@Override
	public MethodEnum METHOD() {
		//POST
		return MethodEnum.POST;
	}

	@Override
	public CommentMsgSeeByPageVO acquireVO(Map data, Map headers) {
		MtopResponse response = ApiRequestUtils.apiRequestSync(this, data, headers);
		return BaseVO.createVOByMtopResponse(CommentMsgSeeByPageVO.class, response);
	}
}
