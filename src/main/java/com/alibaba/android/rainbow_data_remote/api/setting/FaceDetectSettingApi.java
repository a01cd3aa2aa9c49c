/*
 * Describes the POST call mtop.lw.rainbow.user.setting.updateFaceDetectStatus, version 1.0, whose
 * reply becomes a FaceDetectSettingVO. The descriptor getters are constants, with only the token
 * flag set, and the class carries the key string isDisable. A request goes out only through
 * acquireVO, using the maps the caller supplies.
 */
package com.alibaba.android.rainbow_data_remote.api.setting;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.setting.FaceDetectSettingVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class FaceDetectSettingApi implements BaseApi, IVOAcquire<FaceDetectSettingVO> {

	public static final String disableKey = "isDisable";

	@Override
	public String API_NAME() {
		return "mtop.lw.rainbow.user.setting.updateFaceDetectStatus";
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
	public FaceDetectSettingVO acquireVO(Map headerParamMap, Map postParamMap) {
		return BaseVO.createVOByMtopResponse(FaceDetectSettingVO.class, ApiRequestUtils.apiRequestSync(this, headerParamMap, postParamMap));
	}

}
