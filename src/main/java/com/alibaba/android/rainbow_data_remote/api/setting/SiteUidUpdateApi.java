/*
 * Describes the POST call mtop.lw.rainbow.user.siteUid.update, version 1.0, whose reply becomes a
 * SiteUidUpdateVO. It holds three key strings, site, siteUid and code, for building the request
 * maps. The descriptor getters return fixed values, with only the token flag set, and acquireVO
 * performs the request.
 */
package com.alibaba.android.rainbow_data_remote.api.setting;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.setting.SiteUidUpdateVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class SiteUidUpdateApi implements BaseApi, IVOAcquire<SiteUidUpdateVO> {

	public static final String siteKey = "site";
	public static final String siteUidKey = "siteUid";
	public static final String codeKey = "code";

	@Override
	public String API_NAME() {
		return "mtop.lw.rainbow.user.siteUid.update";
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
	public SiteUidUpdateVO acquireVO(Map headerParamMap, Map postParamMap) {
		return BaseVO.createVOByMtopResponse(SiteUidUpdateVO.class, ApiRequestUtils.apiRequestSync(this, headerParamMap, postParamMap));
	}

}
