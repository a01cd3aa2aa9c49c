/*
 * Tracks which register or login path the user is on as one integer in a process-wide singleton,
 * and writes that number into analytics page names. startRegister sets path 1. setFaceIDExist,
 * setUserIDExist and setMobileExist move the number as the flow learns more. endRegister reports
 * success under the current number and then resets it to none. The name methods build
 * Page_LanReg_<page>_<path>, so the number in effect at the time of the call decides the reported
 * page.
 */
package com.alibaba.android.luffy.biz.facelink.helper;

import android.app.Activity;
import android.content.Context;

import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;

/**
 * 注册或登录的数据统计
 * Class
 */

public class RegisterStatisticsHelper {

    /**
     * 新的一键登陆流程
     */
    //未进入
    private static final int    REG_NONE = 0;
    //没有检索到faceID,注册的走向,现在在摄像头界面(新的一键登录)
    private static final int    REG_PROCESS_NO_FACEID_NEW_MOBILE = 1;
    //输入手机号成功/输入密码成功(新的一键登录)
    private static final int    REG_PROCESS_NO_USERID_NEW_MOBILE = 5;
    //手机号已注册,登陆(faceID非空)(新的一键登录)
    private static final int    REG_PROCESS_HAS_USERID_NEW_MOBILE = 3;

    /**
     * 以前遗留的一键登录流程
     */
    //没有检索到faceID,注册的走向,现在在摄像头界面(老的一键登录)
    private static final int    REG_PROCESS_NO_FACEID_OLD_MOBILE = 2;
    //手机号已注册,登陆(faceID非空)(老的一键登录)
    private static final int    REG_PROCESS_HAS_USERID_OLD_MOBILE = 4;
    //输入手机号成功/输入密码成功(老的一键登录)
    private static final int    REG_PROCESS_NO_USERID_OLD_MOBILE = 6;

    private static RegisterStatisticsHelper mInstance;

    /**
     * REG_NONE (0) means no flow is running, which is what isRegistering tests.
     */
    private int                 mRegPathNo = REG_NONE;

    private RegisterStatisticsHelper() {

    }

    public static synchronized RegisterStatisticsHelper getInstance() {
        if (mInstance == null) {
            mInstance = new RegisterStatisticsHelper();
        }
        return mInstance;
    }

    public void startRegister() {
        setRegPathNo(REG_PROCESS_NO_FACEID_NEW_MOBILE);
    }

    /**
     * Example: startRegister gives 1, setFaceIDExist(true) gives 5, setUserIDExist(true) gives 3
     * and setMobileExist(true) gives 4. endRegister then reports Page_LanReg_LoginSuccess_4. Paths
     * 1, 3 and 5 report RegSuccess, paths 2, 4 and 6 report LoginSuccess, and 0 reports nothing. A
     * null or finishing activity returns before the reset, so the number is kept.
     */
    public void endRegister(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        //注册或者登录流程结束, 更改数据
        switch (getRegPathNo()) {
            //新的一键登录流程,更新统计数据
            case REG_PROCESS_NO_FACEID_NEW_MOBILE:
            case REG_PROCESS_HAS_USERID_NEW_MOBILE:
            case REG_PROCESS_NO_USERID_NEW_MOBILE:
                updateNameOnRegister(activity, "RegSuccess");
                break;
            case REG_PROCESS_NO_FACEID_OLD_MOBILE:
            case REG_PROCESS_HAS_USERID_OLD_MOBILE:
            case REG_PROCESS_NO_USERID_OLD_MOBILE:
                updateNameOnRegister(activity, "LoginSuccess");
                break;
            default:
                break;
        }
        //清空
        setRegPathNo(REG_NONE);
    }

    public int getRegPathNo() {
        return mRegPathNo;
    }

    public void setRegPathNo(int regPathNo) {
        this.mRegPathNo = regPathNo;
    }

    public boolean isRegistering() {
        return mRegPathNo != REG_NONE;
    }

    /**
     * Does nothing unless a flow is running. Otherwise true sets path 5 and false sets path 1,
     * whatever the current path is.
     */
    public void setFaceIDExist(boolean value) {
        if (isRegistering()) {
            if (value) {
                //说明faceID存在,是登录过程中
                setRegPathNo(REG_PROCESS_NO_USERID_NEW_MOBILE);
            }else {
                //说明是注册的过程
                setRegPathNo(REG_PROCESS_NO_FACEID_NEW_MOBILE);
            }
        }
    }

    public void setUserIDExist(boolean value) {
        // Skipped while the path is still 1, so a user whose face was not found stays on that
        // path. Otherwise true gives 3 and false gives 5.
        if (isRegistering() && getRegPathNo() != REG_PROCESS_NO_FACEID_NEW_MOBILE) {
            if (value) {
                setRegPathNo(REG_PROCESS_HAS_USERID_NEW_MOBILE);
            }else {
                //userID不存在，成功后直接登录
                setRegPathNo(REG_PROCESS_NO_USERID_NEW_MOBILE);
            }
        }
    }

    /**
     * 老的一键登录流程专门使用,变更状态
     * @param value
     */
    public void setMobileExist(boolean value) {
        // Maps each new-flow path to its old-flow counterpart: 1 to 2, 3 to 4, 5 to 6. false, 0 or
        // an old-flow path leaves the number unchanged.
        if (value) {
            switch (getRegPathNo()) {
                case REG_PROCESS_NO_FACEID_NEW_MOBILE:
                    setRegPathNo(REG_PROCESS_NO_FACEID_OLD_MOBILE);
                    break;
                case REG_PROCESS_HAS_USERID_NEW_MOBILE:
                    setRegPathNo(REG_PROCESS_HAS_USERID_OLD_MOBILE);
                    break;
                case REG_PROCESS_NO_USERID_NEW_MOBILE:
                    setRegPathNo(REG_PROCESS_NO_USERID_OLD_MOBILE);
                    break;
                default:
                    break;
            }
        }
    }

    public void updateNameOnRegister(Context context, String pageName) {
        StringBuilder builder = new StringBuilder("Page_LanReg_");
        builder.append(pageName).append("_").append(getRegPathNo());
        LogUtils.i("RegStatHelper", "updateNameOnRegister : " + builder.toString());
        AnalyticsTracker.updatePageName(context, builder.toString());
    }

    /**
     * Builds the same name as updateNameOnRegister but reports it as a fragment resume on the
     * activity.
     */
    public void updateNameFgOnRegister(Activity activity, String pageName) {
        StringBuilder builder = new StringBuilder("Page_LanReg_");
        builder.append(pageName).append("_").append(getRegPathNo());
        LogUtils.i("RegStatHelper", "updateNameFgOnRegister : " + builder.toString());
        AnalyticsTracker.onFragmentResume(activity, builder.toString());
    }

    /**
     * 在扫脸页面按下手机按键
     */
    public void onMobileClickAtScanFacePage() {
        // Logs the click and drops out of the tracked flow, so endRegister reports nothing until
        // startRegister runs again.
        AnalyticsTracker.onUTPageClick("Page_LANFaceLogin", "mobile_click");
        LogUtils.i("RegStatHelper", "onMobileClickAtScanFacePage : Page_LANRegFaceScan");
        //清空
        setRegPathNo(REG_NONE);
    }
}
