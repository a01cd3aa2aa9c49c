/*
 * Reuses FaceLightSeeByPageVO as it stands, with no extra fields or behaviour.
 */
package com.alibaba.android.rainbow_data_remote.model.account;

import com.alibaba.android.rainbow_data_remote.model.facelink.FaceLightSeeByPageVO;

public class LightFaceInviteCodeVO extends FaceLightSeeByPageVO {
}
