/*
 * Describes the POST call mtop.lw.rainbow.user.setting.isLabelBlackOrBlacked, version 1.0, and
 * turns its reply into a CheckLabelBlackedVO. Every getter returns a fixed constant: ecode and
 * session off, token on. Only the maps handed to acquireVO differ from call to call, and the class
 * also offers the key name targetUid.
 */
package com.alibaba.android.rainbow_data_remote.api.setting;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.setting.CheckLabelBlackedVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class CheckLabelBlackedApi implements BaseApi, IVOAcquire<CheckLabelBlackedVO> {

	public static final String targetUidKey = "targetUid";

	@Override
	public String API_NAME() {
		return "mtop.lw.rainbow.user.setting.isLabelBlackOrBlacked";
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
	public CheckLabelBlackedVO acquireVO(Map headerParamMap, Map postParamMap) {
		return BaseVO.createVOByMtopResponse(CheckLabelBlackedVO.class, ApiRequestUtils.apiRequestSync(this, headerParamMap, postParamMap));
	}

}
