/*
 * Posts a comment through "mtop.lanlan.community.postcomment.addMultiLevelComment", version 1.0,
 * by POST, and returns a CommentSendVO. acquireVO hands this descriptor with the caller's data and
 * headers to ApiRequestUtils.apiRequestSync. It then converts the MtopResponse with
 * BaseVO.createVOByMtopResponse. The five string constants declare parameter names but are not
 * read here.
 */
package com.alibaba.android.rainbow_data_remote.api.community;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.comment.CommentSendVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopResponse;

public class CommentSendApi implements BaseApi, IVOAcquire<CommentSendVO> {

	/**
	 * All five constants carry their own names as values, for example replyToId holds "replyToId".
	 */
	public static final String postId = "postId";
	public static final String content = "content";
	public static final String parentId = "parentId";
	public static final String replyToId = "replyToId";
	public static final String inPrivate = "inPrivate";

	@Override
	public String API_NAME() {
		return "mtop.lanlan.community.postcomment.addMultiLevelComment";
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
	 * NEED_TOKEN is the sole requirement flag that returns true.
	 */
	@Override
	public boolean NEED_TOKEN(){ return true; }

	@Override
	public MethodEnum METHOD() {
		//POST
		return MethodEnum.POST;
	}

	@Override
	public CommentSendVO acquireVO(Map data, Map headers) {
		MtopResponse response = ApiRequestUtils.apiRequestSync(this, data, headers);
		return BaseVO.createVOByMtopResponse(CommentSendVO.class, response);
	}
}
