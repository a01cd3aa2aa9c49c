/*
 * Builds a chain of authentication handlers. Each handler holds one auth type and a link to the
 * next. handle walks the chain until a handler whose type equals the context's type succeeds in
 * doProcess. A matching handler keeps the context before processing it, so getAuthContext and
 * cancel act on that context afterwards. cancel marks the context canceled and passes the call
 * down the rest of the chain.
 */
package com.alibaba.security.biometrics.build;

import com.alibaba.security.biometrics.AuthContext;

/**
 * authHandler 认证处理器抽象类
 */
public abstract class AuthHandler {
    protected AuthContext.AuthType authType = AuthContext.AuthType.UNKNOWN;
    protected AuthContext authContext;
    protected AuthHandler next; //下一个handler

    public AuthContext.AuthType getAuthType() {
        return authType;
    }

    /**
     * 添加下一个处理器（追加到链表末尾）
     */
    public void appendHandler(AuthHandler authHandler) {
        // Walks to the tail so handlers run in the order they were appended; a null handler is
        // ignored.
        if (authHandler != null) {
            AuthHandler curHandler = this;
            while (curHandler.next != null) {
                curHandler = curHandler.next;
            }
            curHandler.next = authHandler;
        }
    }

    /**
     * 获取下一个处理器
     */
    public AuthHandler getNext() {
        return next;
    }

    /**
     * 判断认证类型是否匹配
     */
    protected boolean matchesAuthType(AuthContext authContext) {
        // A handler left at UNKNOWN never matches, even a context whose type is also UNKNOWN.
        if (getAuthType() == AuthContext.AuthType.UNKNOWN) {
            return false;
        }
        return authType == authContext.getAuthType();
    }

    /**
     * 获取认证上下文authContext
     */
    public AuthContext getAuthContext() {
        return authContext;
    }

    /**
     * 设置认证上下文authContext
     */
    public void setAuthContext(AuthContext authContext) {
        this.authContext = authContext;
    }

    /**
     * 取消认证
     */
    public void cancel() {
        getAuthContext().setAuthState(AuthContext.AuthState.CANCELED);
        if (getNext() != null) {
            getNext().cancel();
        }
    }

    /**
     * 执行认证
     */
    public boolean handle(AuthContext authContext) {
        boolean result = false;

        //检查类型是否匹配
        if (matchesAuthType(authContext)) {
            authContext.setAuthState(AuthContext.AuthState.PROCESSING);
            setAuthContext(authContext);
            result = doProcess(authContext);
        }
        // A non-matching or failing handler returns whatever later handlers return. So PROCESS_END
        // is set only by the handler that succeeds or by the last one reached.
        if (result == false && getNext() != null) {
            //交给下一流水线处理
            return getNext().handle(authContext);
        }
        authContext.setAuthState(AuthContext.AuthState.PROCESS_END);
        return result;
    }

    /**
     * 执行数据处理
     */
    protected abstract boolean doProcess(AuthContext authContext);

    public void releaseContext() {
        this.authContext = null;
    }
}
