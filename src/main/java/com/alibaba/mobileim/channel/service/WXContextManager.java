/*
 * Keeps exactly one WXContextDefault per account. Any token id is normalised to an account with
 * B2BConstant.getAccount, and the context is created lazily on first request.
 */
package com.alibaba.mobileim.channel.service;

import com.alibaba.mobileim.channel.constant.B2BConstant;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WXContextManager {

    private static WXContextManager sManager = new WXContextManager();

    private static Map<String, WXContextDefault> sCTXMap = new ConcurrentHashMap<String, WXContextDefault>(1);
    
    public static WXContextManager getInstance(){
        return sManager;
    }

    /**
     * 获取WXContext,内部会管理singleton
     *
     * @param tokenId account or tokenKey
     * @return WXContext
     */
    public WXContextDefault getWXContext(String tokenId) {
        String account = B2BConstant.getAccount(tokenId);
        // The lookup and insert run under one lock, so concurrent callers for the same account get
        // the same instance.
        synchronized (sCTXMap) {
            WXContextDefault ctx = sCTXMap.get(account);
            if (ctx == null) {
                ctx = new WXContextDefault(account);
                sCTXMap.put(account, ctx);
            }
            return ctx;
        }
    }

    /**
     * Returns the live shared map, not a copy.
     */
    public Map<String, WXContextDefault> getCTXMap() {
        return sCTXMap;
    }
    
    
}
