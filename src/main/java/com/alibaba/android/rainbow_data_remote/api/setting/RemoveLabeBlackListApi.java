/*
 * Describes the POST call mtop.lw.rainbow.user.setting.removeLabelBlackList, version 1.0, whose
 * reply becomes a RemoveLabelBlackListVO. No parameter key constants are declared here. The name,
 * method, version and flags are all fixed, so acquireVO's two maps are the only input that changes
 * per request.
 */
package com.alibaba.android.rainbow_data_remote.api.setting;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.setting.RemoveLabelBlackListVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class RemoveLabeBlackListApi implements BaseApi, IVOAcquire<RemoveLabelBlackListVO> {

	@Override
	public String API_NAME() {
		return "mtop.lw.rainbow.user.setting.removeLabelBlackList";
	}

	@Override
	public MethodEnum METHOD() {
		return MethodEnum.POST;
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
	public boolean NEED_TOKEN() {
		return true;
	}

	@Override
	public String VERSION() {
		return "1.0";
	}

	@Override
	public RemoveLabelBlackListVO acquireVO(Map headerParamMap, Map postParamMap) {
		return BaseVO.createVOByMtopResponse(RemoveLabelBlackListVO.class, ApiRequestUtils.apiRequestSync(this, headerParamMap, postParamMap));
	}

}
