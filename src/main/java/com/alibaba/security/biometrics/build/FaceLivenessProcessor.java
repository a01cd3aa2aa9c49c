/*
 * Handles full face liveness requests by opening FaceLivenessActivity or FaceLivenessActivity2 and
 * relaying the result through the inherited AuthResultReceiver. doProcess runs its steps in order:
 * a NEON check that fails fast with error 170, an optional theme download, passing the back-camera
 * config to DisplayUtil, an optional upfront liveness-mode check, and finally the activity launch.
 * Both early failures report events 10000 and 10031 and call AuthCallback.onError instead of
 * starting the activity. releaseContext undoes the receiver registration.
 */
package com.alibaba.security.biometrics.build;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.alibaba.security.biometrics.AuthContext;
import com.alibaba.security.biometrics.face.auth.FaceLivenessActivity;
import com.alibaba.security.biometrics.face.auth.FaceLivenessActivity2;
import com.alibaba.security.biometrics.face.auth.image.DisplayUtil;
import com.alibaba.security.biometrics.log.LogUtil;

/**
 * 人脸识别Action处理器(直接打开Activity)
 *
 */
public class FaceLivenessProcessor extends AuthActivityProcessor {

    public FaceLivenessProcessor() {
        LogUtil.debug("FaceLivenessProcessor", "[FaceLivenessProcessor] --version: 2.2.12.1 20190802");
    }

    /**
     * Matches BIO_FACE requests without K_FACEDETECT_ONLY and with K_ACTION_T equal to 0; a
     * missing K_ACTION_T counts as 0.
     */
    @Override
    protected boolean matchesAuthType(AuthContext context) {
        LogUtil.debug("FaceLivenessProcessor", "[canProcess] run can process ...");

        boolean ret = context != null
            && context.getAuthParams() != null
            && context.getAuthType() == AuthContext.AuthType.BIO_FACE
            && !context.getAuthParams().getBoolean("K_FACEDETECT_ONLY")
            && context.getAuthParams().getInt("K_ACTION_T", 0) == 0;

        return ret;
    }

    /**
     * Chain step: a matching request is marked PROCESSING and processed here; otherwise the next
     * handler, if any, receives it. Because doProcess here returns true on every path, the next
     * handler is tried only when the request does not match.
     */
    @Override
    public boolean handle(final AuthContext context) {
        LogUtil.debug("FaceLivenessProcessor", "[process] start ...");

        boolean ret = false;
        if (matchesAuthType(context)) {
            setAuthContext(context);
            context.setAuthState(AuthContext.AuthState.PROCESSING);
            ret = doProcess(context);
        }

        if (!ret && getNext() != null) {
            LogUtil.debug("FaceLivenessProcessor", "... has next processor");

            ret = getNext().handle(context);
            LogUtil.debug("FaceLivenessProcessor", "[process] ... end --processed: " + ret);

            return ret;
        }

        LogUtil.debug("FaceLivenessProcessor", "[process] ... end --processed: " + ret);
        return ret;
    }

    /**
     * Parent cleanup runs first. The receiver is then unregistered and LocalBroadcastHelper
     * released, so a later doProcess registers a new receiver. This step needs authContext to be
     * set whenever a receiver exists.
     */
    @Override
    public void releaseContext() {
        super.releaseContext();
        LogUtil.debug("FaceLivenessProcessor", "[dismiss] start ...");

        if (resultReceiver != null) {
            LocalBroadcastHelper.getInstance(
                authContext.getContext().getApplicationContext()).unregister(
                resultReceiver);
            resultReceiver = null;
            LocalBroadcastHelper.release();
        }

        LogUtil.debug("FaceLivenessProcessor", "[dismiss] ... end");
    }

    @Override
    protected boolean doProcess(AuthContext context) {
        LogUtil.debug("FaceLivenessProcessor", "[doProcess] run do process ...");
        // CrashReporter receives the context before any event is reported.
        CrashReporter.getInstance().setAuthContext(context);
        // Without NEON the flow stops here. The events report reason 170 with retry_tt 0, onError
        // receives 170 with an empty Bundle, and true is returned so that no other handler runs.
        if (!CpuUtil.supportsNeon()) {
            //上报开启活体
            Bundle bundle = new Bundle();
            bundle.putString("nav", context.getAuthParams().getBoolean("STEP_NAV") ? "1" : "0");
            bundle.putString("code", "10000");
            bundle.putString("eventId", "10000");
            CrashReporter.getInstance().reportEvent("10000", bundle);

            Bundle map10031 = new Bundle();
            map10031.putInt("succ", 0);
            map10031.putInt("reason", 170);
            map10031.putString("code", "10031");
            map10031.putString("eventId", "10031");
            map10031.putInt("retry_tt", 0);
            // If reading the flags fails, the failure is logged and the event is still sent
            // without them.
            try {
                map10031.putInt("time_show_nav",
                    context.getAuthParams().getBoolean("STEP_NAV") ? 1 : 0);
                map10031.putInt("time_adj_enable",
                    context.getAuthParams().getBoolean("KEY_STEP_ADJUST",true) ? 1 : 0);
            } catch (Throwable e) {
                LogUtil.error("FaceLivenessProcessor",e);
            }

            CrashReporter.getInstance().reportEvent("10031", map10031);

            LogUtil.debug("FaceLivenessProcessor", "... run authCallback.onError ...");
            context.getAuthCallback().onError(getAuthContext(), 170, new Bundle());
            LogUtil.debug("FaceLivenessProcessor", "... run authCallback.onError ... end");
            return true;
        }

        //主题预下载
        if (context != null && context.getAuthParams() != null && context.getContext() != null) {
            String themeName = context.getAuthParams().getString("theme", null);
            FaceTheme.getInstance().setContext(context.getContext());
            if (FaceTheme.getInstance().buildDownloadQueue(themeName).size() > 0) {
                FaceTheme.getInstance()
                    .downloadTheme(FaceTheme.themeOrange, 3);
                try {
                    Thread.sleep(150);
                } catch (Throwable e) {
                    LogUtil.error("FaceLivenessProcessor",e);
                }
            }

        }

        //后置摄像头信息透传给 Auth
        if (context != null && context.getAuthParams() != null
            && context.getAuthParams().containsKey("K_BACK_CAMERA_CFG")) {
            // The back-camera configuration string is passed on unchanged; when the key is absent,
            // nothing is set.
            DisplayUtil.setBackCameraConfig(context.getAuthParams().getString("K_BACK_CAMERA_CFG"));
        } else {
            LogUtil.debug("FaceLivenessProcessor", "... run but no KEY_BACK_CAMERA_CFG");
        }

        //是否跳过check dialog
        if (!context.getAuthParams().getBoolean("SHOW_CHECK_DIALOG", true)) {
            FaceChecker checker = new LivenessModeDelegate(context.getContext());
            if (!checker.check(context.getAuthParams())) {
                //回调错误信息
                if (context != null && context.getAuthCallback() != null) {
                    //上报开启活体
                    Bundle bundle = new Bundle();
                    bundle.putString("nav",
                        context.getAuthParams().getBoolean("STEP_NAV") ? "1" : "0");
                    bundle.putString("code", "10000");
                    bundle.putString("eventId", "10000");
                    CrashReporter.getInstance().reportEvent("10000", bundle);

                    Bundle map10031 = new Bundle();
                    map10031.putInt("succ", 0);
                    map10031.putInt("reason", checker.getErrorCode());
                    map10031.putString("code", "10031");
                    map10031.putString("eventId", "10031");
                    map10031.putInt("retry_tt", 0);
                    try {
                        map10031.putInt("time_show_nav",
                            context.getAuthParams().getBoolean("STEP_NAV") ? 1 : 0);
                        map10031.putInt("time_adj_enable",
                            context.getAuthParams().getBoolean("KEY_STEP_ADJUST",true) ? 1 : 0);
                    } catch (Throwable e) {
                        LogUtil.error("FaceLivenessProcessor",e);
                    }

                    CrashReporter.getInstance().reportEvent("10031", map10031);

                    LogUtil.debug("FaceLivenessProcessor", "... run authCallback.onError ...");
                    context.getAuthCallback().onError(getAuthContext(), checker.getErrorCode(), new Bundle());
                    LogUtil.debug("FaceLivenessProcessor", "... run authCallback.onError ... end");
                }
                return true;
            }
        }

        // Uses the same one-time registration as AuthActivityProcessor.doProcess.
        if (resultReceiver == null) {
            resultReceiver = new AuthResultReceiver();
            IntentFilter filter = new IntentFilter(processorKey);

            LocalBroadcastHelper.getInstance(context.getContext().getApplicationContext()).register(resultReceiver,
                filter);
        }

        context.setActualProcessor(this);
        Intent intent = new Intent();
        // Uses FaceLivenessActivity by default and FaceLivenessActivity2 when startNoAffinityAct
        // is true. The chosen class name is also the map key, matching the key
        // AuthActivity.onCreate removes by its own class name.
        String className = FaceLivenessActivity.class.getName();
        //优先取上层配置
        if (context.getAuthParams().getBoolean("startNoAffinityAct", false)) {
            className = FaceLivenessActivity2.class.getName();
        }

        intent.setClassName(context.getContext(), className);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("K_PROCESSOR_NAME", processorKey);
        // The full auth params travel with the intent under KEY_FACE_PARAMS.
        intent.putExtra("KEY_FACE_PARAMS", context.getAuthParams());
        AuthActivityProcessor.putAuthContext(className, context);
        getAuthContext().startActivity(intent);

        return true;
    }
}
