/*
 * Routes requests to installed IANService instances held in a map keyed by service key. Install
 * puts a service in the map and then calls init with the global config; uninstall removes it and
 * calls unInit. Sync, async and cancel calls all choose a service the same way: a non-empty
 * serviceKey on the request selects that entry only, otherwise the first installed service whose
 * isSupportRequest accepts the request is used. When none is found, the request's upload callback,
 * if any, gets onError(null) instead of an exception.
 */
package com.alibaba.anynetwork.impl;

import android.text.TextUtils;

import com.alibaba.anynetwork.ANRequest;
import com.alibaba.anynetwork.AnyNetworkManager;
import com.alibaba.anynetwork.IANService;
import com.alibaba.anynetwork.IAnyNetwork;
import com.alibaba.anynetwork.callback.IANAsyncCallback;
import com.alibaba.anynetwork.config.ANConfig;
import com.alibaba.anynetwork.log.LogProxy;

import java.util.HashMap;

/**
 * IAnyNetwork实现，按serviceKey或isSupportRequest将请求分发到已安装的IANService。
 */

public class UnSupportUninstallAnyNetworkImpl implements IAnyNetwork {
    private static final String TAG = "UnSupportUninstallUploadNetworkImpl";
    private HashMap<String, IANService> mServicesMap = new HashMap<String, IANService>();

    /**
     * 更新所有service的config
     */
    @Override
    public void updateAllConfig(ANConfig config) {
        if (config != null) {
            for (IANService service : mServicesMap.values()) {
                service.updateConfig(config);
            }
        }
    }

    /**
     * 更新特定service的config
     */
    @Override
    public void updateConfig(String serviceKey, ANConfig config) {
        // A null config is ignored without checking the key, so an unknown key only throws when a
        // config is actually given.
        if (config != null) {
            IANService service = mServicesMap.get(serviceKey);
            if (service == null) {
                throw new IllegalArgumentException("Cannot find the service");
            }
            service.updateConfig(config);
        }
    }

    /**
     * 安装ANService
     * 
     * @param serviceKey service唯一key，用于request时指定处理服务（业务方自定义就好）。request不指定serviceKey则根据service的isSupportRequest动态选择生效service
     * @param service 服务具体实现
     */
    @Override
    public void installService(String serviceKey, IANService service) {
        if (TextUtils.isEmpty(serviceKey)) {
            throw new IllegalArgumentException("ServiceKey should not be empty");
        }
        if (service == null) {
            throw new IllegalArgumentException("Service should not be null");
        }
        LogProxy.getInstance().d(TAG, "install service:" + serviceKey);
        // put replaces any service already installed under the same key, and the entry is added
        // before init runs, so a service whose init throws still stays in the map.
        mServicesMap.put(serviceKey, service);
        //安装时传入全局配置
        service.init(AnyNetworkManager.getConfig());
    }

    /**
     * 将特定ANService卸载
     */
    @Override
    public void uninstallService(String serviceKey) {
        if (TextUtils.isEmpty(serviceKey)) {
            throw new IllegalArgumentException("ServiceKey should not be empty");
        }
        LogProxy.getInstance().d(TAG, "uninstall service:" + serviceKey);
        // An unknown key makes remove return null, so it throws IllegalArgumentException without
        // changing the map; unInit runs only on a service that was installed.
        IANService service = mServicesMap.remove(serviceKey);
        if (service == null) {
            throw new IllegalArgumentException("Service should not be null");
        }
        service.unInit();
    }

    /**
     * 同步上传接口
     */
    @Override
    public void syncRequest(ANRequest request) {
        if (request != null) {
            IANService service;
            // An explicit key that matches no installed service does not fall back to
            // isSupportRequest; for example, a request keyed "img" with only "file" installed ends
            // in onAsyncNoSupportService.
            if (!TextUtils.isEmpty(request.getServiceKey())) {
                //优先在指定serviceKey的service中取
                service = mServicesMap.get(request.getServiceKey());
            } else {
                service = getSupportService(request);
            }
            if (service == null) {
                LogProxy.getInstance().e(TAG, "no support service for sync serviceKey=" + request.getServiceKey());
                // The sync path reports the miss through the same callback as the async path, so
                // nothing is returned or thrown to the caller.
                onAsyncNoSupportService(request);
            } else {
                LogProxy.getInstance().d(TAG, "syncRequest:" + request.toString());
                service.syncRequest(request);
            }
        } else {
            LogProxy.getInstance().e(TAG, "sync request is null");
            // Unlike a missing service, a null request is a caller error and throws rather than
            // calling back.
            throw new RuntimeException("syncRequest->UploadRequest canot be null");
        }
    }

    /**
     * 异步上传接口
     */
    @Override
    public void asyncRequest(ANRequest request) {
        if (request != null) {
            IANService service;
            if (!TextUtils.isEmpty(request.getServiceKey())) {
                //优先在指定serviceKey的service中取
                service = mServicesMap.get(request.getServiceKey());
            } else {
                service = getSupportService(request);
            }
            if (service == null) {
                LogProxy.getInstance().e(TAG, "no support service for async serviceKey=" + request.getServiceKey());
                onAsyncNoSupportService(request);
            } else {
                LogProxy.getInstance().d(TAG, "asyncRequest: " + request.toString());
                service.asyncRequest(request);
            }

        } else {
            LogProxy.getInstance().e(TAG, "async request is null");
            throw new RuntimeException("asyncRequest->UploadRequest canot be null");
        }
    }

    /**
     * 取消请求
     */
    @Override
    public void cancelRequest(ANRequest request) {
        if (request != null) {
            IANService service;
            if (!TextUtils.isEmpty(request.getServiceKey())) {
                //优先在指定serviceKey的service中取
                service = mServicesMap.get(request.getServiceKey());
            } else {
                service = getSupportService(request);
            }
            if (service == null) {
                LogProxy.getInstance().e(TAG, "no support service for async serviceKey=" + request.getServiceKey());
                onAsyncNoSupportService(request);
            } else {
                LogProxy.getInstance().d(TAG, "cancelRequest request:" + request.toString());
                service.cancelRequest(request);
            }
        } else {
            LogProxy.getInstance().e(TAG, "async request is null");
            throw new RuntimeException("asyncRequest->UploadRequest canot be null");
        }
    }

    private IANService getSupportService(ANRequest request) {
        IANService service = null;
        //没有指定service，找一个支持的
        for (IANService iuService : mServicesMap.values()) {
            if (iuService.isSupportRequest(request)) {
                service = iuService;
                break;
            }
        }
        return service;
    }

    private void onAsyncNoSupportService(ANRequest request) {
        IANAsyncCallback callback = request.getUploadCallback();
        if (callback != null) {
            // onError receives null, so callbacks must handle a null argument; without a callback,
            // the failure is only logged by the caller.
            callback.onError(null);
        }
    }
}
