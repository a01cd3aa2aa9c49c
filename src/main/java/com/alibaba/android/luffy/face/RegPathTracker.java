/*
 * Process-wide singleton that tracks which registration or login path the user takes and tags
 * analytics page names with it. startRegister sets the start state. setFaceIDExist, setUserIDExist
 * and setMobileExist then move the state as each check answers. endRegister reports success as a
 * registration or a login, depending on the final state, and then returns to idle. Page names
 * carry the current path number as a suffix.
 */
package com.alibaba.android.luffy.face;

import android.app.Activity;
import android.content.Context;

import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;

public class RegPathTracker {

    /**
     * Path numbers are 0 idle, 1 start, 2 mobile only, 3 user id, 4 mobile plus user id, 5 face id
     * and 6 face plus mobile. PATH_ALT_START, PATH_USER_ID_ALT and PATH_FACE_ID_ALT reuse 1, 3 and
     * 5.
     */
    private static final int PATH_IDLE = 0;
    private static final int PATH_START = PATH_IDLE + 1;
    private static final int PATH_ALT_START = PATH_START;
    private static final int PATH_MOBILE_ONLY = PATH_ALT_START + 1;
    private static final int PATH_USER_ID = PATH_MOBILE_ONLY + 1;
    private static final int PATH_USER_ID_ALT = PATH_USER_ID;
    private static final int PATH_MOBILE_USER_ID = PATH_USER_ID_ALT + 1;
    private static final int PATH_FACE_ID = PATH_MOBILE_USER_ID + 1;
    private static final int PATH_FACE_ID_ALT = PATH_FACE_ID;
    private static final int PATH_FACE_MOBILE = PATH_FACE_ID_ALT + 1;

    private static RegPathTracker instance;

    private int regPathNo = 0;

    private RegPathTracker() {
    }

    public static synchronized RegPathTracker getInstance() {
        if (null == instance) {
            instance = new RegPathTracker();
        }
        return instance;
    }

    public void endRegister(final Activity activity) {
        if (null == activity || activity.isFinishing()) {
            return;
        }

        // The page name is sent before the reset below, so it carries the final path: a face-id
        // path reports Page_LanReg_RegSuccess_5. In the idle state nothing is sent, but the reset
        // still happens.
        switch (getRegPathNo()) {
            case PATH_START:
            case PATH_USER_ID:
            case PATH_FACE_ID:
                updateNameOnRegister(activity, "RegSuccess");
                break;
            case PATH_MOBILE_ONLY:
            case PATH_MOBILE_USER_ID:
            case PATH_FACE_MOBILE:
                updateNameOnRegister(activity, "LoginSuccess");
                break;
            default:
                break;
        }
        setRegPathNo(PATH_IDLE);
    }

    public int getRegPathNo() {
        return regPathNo;
    }

    public boolean isRegistering() {
        return PATH_IDLE != getRegPathNo();
    }

    public void onMobileClickAtScanFacePage() {
        AnalyticsTracker.onUTPageClick("Page_LANFaceLogin", "mobile_click");

        LogUtils.i("RegStatHelper", "onMobileClickAtScanFacePage : Page_LANRegFaceScan");

        setRegPathNo(PATH_IDLE);
    }

    /**
     * Ignored while idle. Otherwise a found face sets 5 and a missing one sets 1, even from a
     * later state.
     */
    public void setFaceIDExist(boolean exist) {
        if (!isRegistering()) {
            return;
        }

        if (exist) {
            setRegPathNo(PATH_FACE_ID);
        } else {
            setRegPathNo(PATH_START);
        }
    }

    /**
     * Only a found mobile changes the state: it adds the mobile branch to 1, 3 or 5, giving 2, 4
     * or 6. Any other state is left as it is.
     */
    public void setMobileExist(boolean exist) {
        if (!exist) {
            return;
        }

        switch (getRegPathNo()) {
            case PATH_START:
                setRegPathNo(PATH_MOBILE_ONLY);
                break;
            case PATH_USER_ID:
                setRegPathNo(PATH_MOBILE_USER_ID);
                break;
            case PATH_FACE_ID:
                setRegPathNo(PATH_FACE_MOBILE);
                break;
            default:
                break;
        }
    }

    public void setRegPathNo(int regPathNo) {
        this.regPathNo = regPathNo;
    }

    public void setUserIDExist(boolean exist) {
        if (!isRegistering()) {
            return;
        }

        // Returns early while idle or at start. From any other state a found user id sets 3 and a
        // missing one sets 5.
        if (PATH_START == getRegPathNo()) {
            return;
        }

        if (exist) {
            setRegPathNo(PATH_USER_ID);
        } else {
            setRegPathNo(PATH_FACE_ID);
        }
    }

    public void startRegister() {
        setRegPathNo(PATH_START);
    }

    /**
     * Both builders produce Page_LanReg_<name>_<path>. This one reports a fragment resume, while
     * updateNameOnRegister renames the page for the context.
     */
    public void updateNameFgOnRegister(final Activity activity, String name) {
        StringBuilder nameBuilder = new StringBuilder();
        nameBuilder.append("Page_LanReg_");
        nameBuilder.append(name);
        nameBuilder.append("_");
        nameBuilder.append(getRegPathNo());

        LogUtils.i("RegStatHelper", "updateNameFgOnRegister : " + nameBuilder.toString());

        AnalyticsTracker.onFragmentResume(activity, nameBuilder.toString());
    }

    public void updateNameOnRegister(final Context ctx, String name) {
        StringBuilder nameBuilder = new StringBuilder();
        nameBuilder.append("Page_LanReg_");
        nameBuilder.append(name);
        nameBuilder.append("_");
        nameBuilder.append(getRegPathNo());

        LogUtils.i("RegStatHelper", "updateNameOnRegister : " + nameBuilder.toString());

        AnalyticsTracker.updatePageName(ctx, nameBuilder.toString());
    }
}
