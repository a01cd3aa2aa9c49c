/*
 * Describes the POST call mtop.lw.rainbow.user.setting.isFaceDetectDisable, version 1.0, and
 * builds an IsFaceDetectDisableVO from the reply. Unlike FaceDetectSettingApi, it declares no key
 * constants, so callers fill the parameter maps themselves. All descriptor getters are constants,
 * with the token flag on and the ecode and session flags off.
 */
package com.alibaba.android.rainbow_data_remote.api.setting;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.setting.IsFaceDetectDisableVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class IsFaceDetectDisableApi implements BaseApi, IVOAcquire<IsFaceDetectDisableVO> {

	@Override
	public String API_NAME() {
		return "mtop.lw.rainbow.user.setting.isFaceDetectDisable";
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
	public IsFaceDetectDisableVO acquireVO(Map headerParamMap, Map postParamMap) {
		return BaseVO.createVOByMtopResponse(IsFaceDetectDisableVO.class, ApiRequestUtils.apiRequestSync(this, headerParamMap, postParamMap));
	}

}
