package com.alibaba.wukong.idl.setting.client;

import com.alibaba.wukong.auth.AuthItem;
import com.selrovel.idl.client.RequestHandler;
import com.selrovel.idl.service.SClient;

/**
 * Cloud settings RPC client.
 */
public interface CloudSettingIService extends SClient {
    void updateCloudSettings(AuthItem item, RequestHandler<Long> handler);

    void getLatestSetting(Long version, RequestHandler<Void> handler);
}
