/*
 * Describes the POST call mtop.lw.rainbow.user.setting.getBlockUserList, version 1.0, and offers
 * the key name type. Its reply is read into SettingGetBlackListVO, the same VO type as the
 * black-list call, so both responses must fit that one class. The descriptor getters are
 * constants, with the token flag on.
 */
package com.alibaba.android.rainbow_data_remote.api.setting;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.setting.SettingGetBlackListVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class SettingGetBlockListApi implements BaseApi, IVOAcquire<SettingGetBlackListVO> {

	public static final String typeKey = "type";

	@Override
	public String API_NAME() {
		return "mtop.lw.rainbow.user.setting.getBlockUserList";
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
	public SettingGetBlackListVO acquireVO(Map headerParamMap, Map postParamMap) {
		return BaseVO.createVOByMtopResponse(SettingGetBlackListVO.class, ApiRequestUtils.apiRequestSync(this, headerParamMap, postParamMap));
	}
}
