/*
 * Describes the POST call mtop.lw.rainbow.user.setting.insertLabelBlackList, version 1.0, and
 * returns its reply as an InsertLabelBlackVO. It exposes two key strings, targetUid and disclose,
 * and its getters return fixed values with only the token flag true. The descriptor methods act as
 * static configuration, and acquireVO is the only method that issues a request.
 */
package com.alibaba.android.rainbow_data_remote.api.setting;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.setting.InsertLabelBlackVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class InsertLabelBlackApi implements BaseApi, IVOAcquire<InsertLabelBlackVO> {

	public static final String targetUidKey = "targetUid";
	public static final String discloseKey = "disclose";

	@Override
	public String API_NAME() {
		return "mtop.lw.rainbow.user.setting.insertLabelBlackList";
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
	public InsertLabelBlackVO acquireVO(Map headerParamMap, Map postParamMap) {
		return BaseVO.createVOByMtopResponse(InsertLabelBlackVO.class, ApiRequestUtils.apiRequestSync(this, headerParamMap, postParamMap));
	}

}
