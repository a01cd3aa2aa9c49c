/*
 * Describes the POST call "mtop.lw.rainbow.user.setting.addBlockUser", version 1.0, and runs it
 * through acquireVO. acquireVO passes this descriptor, with the caller's data and headers, to
 * ApiRequestUtils.apiRequestSync. It then turns the MtopResponse it gets back into an AddBlockVO
 * through BaseVO.createVOByMtopResponse.
 */
package com.alibaba.android.rainbow_data_remote.api.community;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.userhome.AddBlockVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopResponse;

public class AddBlockApi implements BaseApi, IVOAcquire<AddBlockVO> {

	/**
	 * Both constants hold their own names as their values, and nothing in this class reads them.
	 */
	public static final String type = "type";
	public static final String targetUid = "targetUid";

	@Override
	public String API_NAME() {
		return "mtop.lw.rainbow.user.setting.addBlockUser";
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

	@Override
	public boolean NEED_TOKEN(){ return true; }

	@Override
	public MethodEnum METHOD() {
		//POST
		return MethodEnum.POST;
	}

	@Override
	public AddBlockVO acquireVO(Map data, Map headers) {
		// The response is the return value of this call, so the conversion below runs only after
		// the request call has returned.
		MtopResponse response = ApiRequestUtils.apiRequestSync(this, data, headers);
		return BaseVO.createVOByMtopResponse(AddBlockVO.class, response);
	}
}
