/*
 * Inherits all parsing from FaceLightSeeByPageVO, adding no fields or overrides.
 */
package com.alibaba.android.rainbow_data_remote.model.account;

import com.alibaba.android.rainbow_data_remote.model.facelink.FaceLightSeeByPageVO;

public class LightFaceDeleteVO extends FaceLightSeeByPageVO {
}
