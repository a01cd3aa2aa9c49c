/*
 * Process-wide holder of a login state code. setStatus writes it, and three predicates each
 * compare it against one of the constants.
 */
package com.alibaba.tcms;

/**
 * 登陆状态
 */
public class LoginStatusManager {

    public static LoginStatusManager instance = new LoginStatusManager();

    public static LoginStatusManager getInstance() {
        return instance;
    }

    /**
     * Starts at 0, which matches no constant, so all three predicates return false until setStatus
     * is called.
     */
    private int loginStatus = 0;

    public synchronized void setStatus(int loginStatus) {
        this.loginStatus = loginStatus;
    }

    public boolean isLogined() {
        return loginStatus == STATUS_LOGINED;
    }
    
    public boolean isLogining() {
        return loginStatus == STATUS_LOGINING;
    }
    
    public boolean isLoginFail() {
        return loginStatus == STATUS_LOGINFAIL;
    }

    public static final int STATUS_LOGINED = 1;
    public static final int STATUS_LOGINING = 2;
    public static final int STATUS_LOGINFAIL = 3;
}
