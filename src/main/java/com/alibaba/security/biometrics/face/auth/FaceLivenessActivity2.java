package com.alibaba.security.biometrics.face.auth;

/**
 * 与 FaceLivenessActivity 相同的认证界面，在清单中不带任务亲和性（参数 startNoAffinityAct 时使用）
 */
public class FaceLivenessActivity2 extends FaceLivenessActivity {
}
